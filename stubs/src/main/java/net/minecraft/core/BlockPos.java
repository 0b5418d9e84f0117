// Stand-in for the host game: a block position, packed into a long as 26 bits x, 26 bits z, 12 bits y.
package net.minecraft.core;

/**
 * Holds a block cell and derives neighbours as new positions. asLong and of convert both ways with
 * sign, so y stays within -2048..2047 and x, z within -33554432..33554431.
 */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final BlockPos f_121853_ = ZERO;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public static int getX(long packed) { return (int) (packed >> 38); }
    public static int getY(long packed) { return (int) (packed << 52 >> 52); }
    public static int getZ(long packed) { return (int) (packed << 26 >> 38); }

    /** Every cell of the box between the two corners, both included, x fastest, then z, y last. */
    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        // The game's betweenClosed reuses one mutable position that each step overwrites, and
        // walks x, then y, then z. Here every cell is a separate position in a list built up
        // front.
        java.util.List<BlockPos> cells = new java.util.ArrayList<>();
        for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) cells.add(new BlockPos(x, y, z));
        return cells;
    }
    public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) { return betweenClosed(x0, y0, z0, x1, y1, z1); }

    public static long m_121882_(int x, int y, int z) { return asLong(x, y, z); }
    public static int m_121983_(long packed) { return getX(packed); }
    public static int m_122008_(long packed) { return getY(packed); }
    public static int m_122015_(long packed) { return getZ(packed); }

    public static BlockPos of(long packed) { return new BlockPos(getX(packed), getY(packed), getZ(packed)); }
    public static BlockPos m_122022_(long packed) { return of(packed); }

    /** The cell holding the point. */
    public static BlockPos containing(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public static BlockPos m_274561_(double x, double y, double z) { return containing(x, y, z); }

    public long asLong() { return asLong(x, y, z); }
    public long m_121878_() { return asLong(); }

    public BlockPos immutable() { return this; }
    public BlockPos m_7949_() { return immutable(); }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos m_7918_(int dx, int dy, int dz) { return offset(dx, dy, dz); }

    public BlockPos relative(Direction d) { return new BlockPos(x + d.stepX, y + d.stepY, z + d.stepZ); }
    public BlockPos m_121945_(Direction d) { return relative(d); }

    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos m_7494_() { return above(); }
    public BlockPos m_7495_() { return below(); }

    public MutableBlockPos mutable() { return new MutableBlockPos().set(x, y, z); }
    public MutableBlockPos m_122032_() { return mutable(); }

    /** "x, y, z". */
    public String toShortString() { return x + ", " + y + ", " + z; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
        public MutableBlockPos m_122178_(int x, int y, int z) { return set(x, y, z); }

        public MutableBlockPos move(Direction d) { return set(x + d.stepX, y + d.stepY, z + d.stepZ); }
        public MutableBlockPos m_122173_(Direction d) { return move(d); }

        public MutableBlockPos set(double x, double y, double z) { return set((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        public MutableBlockPos m_122169_(double x, double y, double z) { return set(x, y, z); }

        public MutableBlockPos setWithOffset(Vec3i pos, Direction d) { return set(pos.x + d.stepX, pos.y + d.stepY, pos.z + d.stepZ); }
        public MutableBlockPos m_122159_(Vec3i pos, Direction d) { return setWithOffset(pos, d); }

        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
