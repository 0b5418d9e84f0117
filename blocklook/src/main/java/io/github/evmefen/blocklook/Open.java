package io.github.evmefen.blocklook;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.world.level.LightLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.client.multiplayer.ClientLevel;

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
    static int light(ClientLevel level, BlockPos home, long tick) {
        // Any other tick value, earlier or later, clears the cache, so entries live for one tick
        // only.
        if (tick != cacheTick) {
            CACHE.clear();
            cacheTick = tick;
        }
        long key = home.asLong();
        // Packed values are never negative, so -1 marks a miss.
        long v = CACHE.getOrDefault(key, -1L);
        if (v >= 0) return (int) v;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int block = 0, sky = 0;
        for (int dx = -R; dx <= R; dx++) for (int dy = -R; dy <= R; dy++) for (int dz = -R; dz <= R; dz++) {
            p.set(home.getX() + dx, home.getY() + dy, home.getZ() + dz);
            // Opaque blocks are skipped; only the open space around the copy is sampled.
            if (level.getBlockState(p).canOcclude()) continue;
            block = Math.max(block, level.getBrightness(LightLayer.BLOCK, p));
            sky = Math.max(sky, level.getBrightness(LightLayer.SKY, p));
        }
        // Block light goes in the low half and sky light in the high half, each times 16: block 15
        // and sky 12 give 240 | (192 << 16). Fully opaque surroundings give 0.
        int packed = (block * 16) | ((sky * 16) << 16);
        CACHE.put(key, packed);
        return packed;
    }
}
