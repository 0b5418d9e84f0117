package io.github.evmefen.blocklook;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_638;

/**
 * Light for a copy, sampled as the brightest block and sky light among the non-opaque blocks around its home,
 * cached by home block for one tick.
 */
final class Open {
    /**
     * With R = 2 the sample covers a 5x5x5 cube, 125 positions around home.
     */
    private static final int R = 2;

    private Open() {}

    private static final Long2LongOpenHashMap CACHE = new Long2LongOpenHashMap();
    private static long cacheTick = Long.MIN_VALUE;

    /**
     * The packed 0..240 block|sky light this copy reads for the given tick.
     */
    static int light(class_638 level, class_2338 home, long tick) {
        // Any other tick value, earlier or later, clears the cache, so entries live for one tick
        // only.
        if (tick != cacheTick) {
            CACHE.clear();
            cacheTick = tick;
        }
        long key = home.method_10063();
        // Packed values are never negative, so -1 marks a miss.
        long v = CACHE.getOrDefault(key, -1L);
        if (v >= 0) return (int) v;
        class_2338.class_2339 p = new class_2338.class_2339();
        int block = 0, sky = 0;
        for (int dx = -R; dx <= R; dx++) for (int dy = -R; dy <= R; dy++) for (int dz = -R; dz <= R; dz++) {
            p.method_10103(home.method_10263() + dx, home.method_10264() + dy, home.method_10260() + dz);
            // Opaque blocks are skipped; only the open space around the copy is sampled.
            if (level.method_8320(p).method_26225()) continue;
            block = Math.max(block, level.method_8314(class_1944.field_9282, p));
            sky = Math.max(sky, level.method_8314(class_1944.field_9284, p));
        }
        // Block light goes in the low half and sky light in the high half, each times 16: block 15
        // and sky 12 give 240 | (192 << 16). Fully opaque surroundings give 0.
        int packed = (block * 16) | ((sky * 16) << 16);
        CACHE.put(key, packed);
        return packed;
    }
}
