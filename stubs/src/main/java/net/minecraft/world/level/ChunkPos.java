// Stand-in for the host game: a chunk's position, packed into a long as x in the low and z in the high 32 bits.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static long m_45589_(int x, int z) { return asLong(x, z); }

    public static int getX(long packed) { return (int) packed; }
    public static int m_45592_(long packed) { return getX(packed); }

    public static int getZ(long packed) { return (int) (packed >>> 32); }
    public static int m_45602_(long packed) { return getZ(packed); }

    public long toLong() { return asLong(x, z); }
    public long m_45588_() { return toLong(); }
}
