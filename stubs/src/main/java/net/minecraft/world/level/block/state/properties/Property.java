// Stand-in for the host game: a property of a block state, with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }
    public String m_61708_() { return getName(); }

    public List<T> getPossibleValues() { return values; }

    /** A value as the game writes it in a block state ("y", "true", "7"). */
    public String getName(T value) { return value.toString().toLowerCase(java.util.Locale.ROOT); }
    public String m_6940_(T value) { return getName(value); }

    @Override public String toString() { return name; }
}
