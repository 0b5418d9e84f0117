// Stand-in for Brigadier (a library not served here): a word, or all the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override public Read<String> parse(String input) {
        int end = greedy || input.indexOf(' ') < 0 ? input.length() : input.indexOf(' ');
        return new Read<>(input.substring(0, end), end);
    }
}
