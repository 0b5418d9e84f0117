// Stand-in for the host game: a seeded random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    float nextFloat();
    default float m_188501_() { return nextFloat(); }

    double nextDouble();
    default double m_188500_() { return nextDouble(); }

    boolean nextBoolean();
    default boolean m_188499_() { return nextBoolean(); }

    void setSeed(long seed);
    default void m_188584_(long seed) { setSeed(seed); }

    int nextInt(int bound);
    default int m_188503_(int bound) { return nextInt(bound); }

    long nextLong();
    default long m_188505_() { return nextLong(); }

    static RandomSource create() { return create(new Random().nextLong()); }
    static RandomSource m_216327_() { return create(); }

    /**
     * Backed by java.util.Random, which tolerates use from several threads; the game's seeded
     * source throws when two threads draw at once.
     */
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public boolean nextBoolean() { return random.nextBoolean(); }
            @Override public void setSeed(long s) { random.setSeed(s); }
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public long nextLong() { return random.nextLong(); }
        };
    }

    static RandomSource m_216335_(long seed) { return create(seed); }
}
