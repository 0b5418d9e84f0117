// Stand-in for Brigadier (a library not served here): a command being run, with its source and read arguments.
package com.mojang.brigadier.context;

import java.util.Map;

public record CommandContext<S>(S getSource, Map<String, Object> arguments) {
    public <V> V getArgument(String name, Class<V> type) {
        Object v = arguments.get(name);
        if (!type.isInstance(v)) throw new IllegalArgumentException("No such argument '" + name + "'");
        return type.cast(v);
    }
}
