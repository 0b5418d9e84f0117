// Stand-in for Brigadier (a library not served here): reads one argument from the rest of a command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** The value and how many characters of the input it took. */
    record Read<T>(T value, int length) {}

    Read<T> parse(String input) throws CommandSyntaxException;
}
