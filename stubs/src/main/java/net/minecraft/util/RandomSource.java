// Stand-in for the host game: a seeded random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    float nextFloat();

    void setSeed(long seed);

    int nextInt(int bound);
    default int m_188503_(int bound) { return nextInt(bound); }

    long nextLong();
    default long m_188505_() { return nextLong(); }

    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public void setSeed(long s) { random.setSeed(s); }
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public long nextLong() { return random.nextLong(); }
        };
    }
}
