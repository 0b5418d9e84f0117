// Stand-in for the host game: a 16x16x16 section position, packed as 22 bits x, 22 bits z, 20 bits y.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | (long) y & 0xFFFFFL;
    }
    public static long m_123209_(int x, int y, int z) { return asLong(x, y, z); }

    public static long asLong(BlockPos pos) { return asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4); }

    public static SectionPos of(long packed) {
        return new SectionPos((int) (packed >> 42), (int) (packed << 44 >> 44), (int) (packed << 22 >> 42));
    }
    public static SectionPos m_123184_(long packed) { return of(packed); }

    public static long offset(long packed, int dx, int dy, int dz) {
        SectionPos s = of(packed);
        return asLong(s.x + dx, s.y + dy, s.z + dz);
    }
    public static long m_123186_(long packed, int dx, int dy, int dz) { return offset(packed, dx, dy, dz); }

    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }
    public long asLong() { return asLong(x, y, z); }
}
