// Stand-in for Brigadier (a library not served here): the registered command trees; runs a command line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * A second tree with the same first word is added beside the first, and execute takes the
     * first match, so its children go unreached; Brigadier merges such trees instead.
     */
    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public RootCommandNode<S> getRoot() { return new RootCommandNode<>(roots); }

    /** Reads the line word by word down the trees and runs the command of the node it ends on. */
    public int execute(String line, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> at = null;
        // Stripping here and after each word lets extra spaces pass, where Brigadier reads exactly
        // one space between words and fails on more.
        String rest = line.strip();
        while (!rest.isEmpty()) {
            ArgumentBuilder<S, ?> next = null;
            int used = 0;
            for (ArgumentBuilder<S, ?> n : nodes) {
                if (!n.requirement.test(source)) continue;
                if (n instanceof LiteralArgumentBuilder<?> l && (rest + " ").startsWith(l.literal + " ")) {
                    next = n;
                    used = l.literal.length();
                } else if (n instanceof RequiredArgumentBuilder<?, ?> r && next == null) {
                    try {
                        ArgumentType.Read<?> read = r.type.parse(rest);
                        arguments.put(r.name, read.value());
                        next = n;
                        used = read.length();
                    } catch (CommandSyntaxException ignored) {
                        // another node may read it
                    }
                }
                if (next instanceof LiteralArgumentBuilder<?>) break;
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + line);
            at = next;
            nodes = next.children;
            rest = rest.substring(used).strip();
        }
        if (at == null || at.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        return at.command.run(new CommandContext<>(source, arguments));
    }
}
