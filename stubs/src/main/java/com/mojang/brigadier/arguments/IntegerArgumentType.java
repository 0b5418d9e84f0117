// Stand-in for Brigadier (a library not served here): a whole number.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    public static IntegerArgumentType integer() { return new IntegerArgumentType(); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override public Read<Integer> parse(String input) throws CommandSyntaxException {
        // The word goes whole to parseInt, so "+5" is read as 5, which Brigadier's integer reader
        // refuses.
        String word = StringArgumentType.word().parse(input).value();
        try {
            return new Read<>(Integer.parseInt(word), word.length());
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
    }
}
