// Stand-in for Brigadier (a library not served here): the root of the command trees.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.List;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode(List<ArgumentBuilder<S, ?>> children) { super(children); }
}
