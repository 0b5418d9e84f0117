// Stand-in for the host game: a seeded random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    float nextFloat();

    void setSeed(long seed);

    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public void setSeed(long s) { random.setSeed(s); }
        };
    }
}
