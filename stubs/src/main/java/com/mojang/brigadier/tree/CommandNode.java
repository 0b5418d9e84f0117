// Stand-in for Brigadier (a library not served here): a node of the command trees, with the nodes under it.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

public class CommandNode<S> {
    /** The nodes under it. */
    public final List<ArgumentBuilder<S, ?>> children;

    public CommandNode(List<ArgumentBuilder<S, ?>> children) { this.children = children; }

    /** The node under it matched by the word, or null. */
    public CommandNode<S> getChild(String name) {
        for (ArgumentBuilder<S, ?> c : children) {
            if (c instanceof LiteralArgumentBuilder<?> l && l.literal.equals(name)) return new CommandNode<>(c.children);
        }
        return null;
    }
}
