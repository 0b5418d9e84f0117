// Stand-in for Brigadier (a library not served here): a word, a word or a quoted phrase, or all the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy, quotable;

    private StringArgumentType(boolean greedy, boolean quotable) {
        this.greedy = greedy;
        this.quotable = quotable;
    }

    public static StringArgumentType word() { return new StringArgumentType(false, false); }

    /** A word, or a phrase in double or single quotes with \\ and \" (or \') escapes. */
    public static StringArgumentType string() { return new StringArgumentType(false, true); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true, false); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override public Read<String> parse(String input) throws CommandSyntaxException {
        if (quotable && (input.startsWith("\"") || input.startsWith("'"))) {
            StringBuilder b = new StringBuilder();
            for (int i = 1; i < input.length(); i++) {
                char c = input.charAt(i);
                if (c == input.charAt(0)) return new Read<>(b.toString(), i + 1);
                if (c == '\\' && i + 1 < input.length()) c = input.charAt(++i);
                b.append(c);
            }
            throw new CommandSyntaxException("Unclosed quoted string");
        }
        int end = greedy || input.indexOf(' ') < 0 ? input.length() : input.indexOf(' ');
        return new Read<>(input.substring(0, end), end);
    }
}
