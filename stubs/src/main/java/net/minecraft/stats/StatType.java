// Stand-in for the host game: a kind of statistic, one stat per value (such as items broken, per item).
package net.minecraft.stats;

public record StatType<T>(String name) {
    public Stat<T> get(T value) { return new Stat<>(this, value); }
    public Stat<T> m_12902_(T value) { return get(value); }
}
