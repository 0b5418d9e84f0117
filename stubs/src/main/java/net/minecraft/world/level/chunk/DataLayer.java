// Stand-in for the host game: the light of one section, a nibble per cell.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

public class DataLayer {
    private final byte[] data = new byte[2048];

    public DataLayer() {}

    /** Every cell at this light. */
    public DataLayer(int value) { Arrays.fill(data, (byte) (value & 15 | (value & 15) << 4)); }

    private static int index(int x, int y, int z) { return y << 8 | z << 4 | x; }

    public int get(int x, int y, int z) {
        int i = index(x, y, z);
        return data[i >> 1] >> ((i & 1) << 2) & 15;
    }
    public int m_62560_(int x, int y, int z) { return get(x, y, z); }

    public void set(int x, int y, int z, int value) {
        int i = index(x, y, z), shift = (i & 1) << 2;
        data[i >> 1] = (byte) (data[i >> 1] & ~(15 << shift) | (value & 15) << shift);
    }
    public void m_62564_(int x, int y, int z, int value) { set(x, y, z, value); }

    /** The nibbles themselves, two cells a byte. */
    public byte[] getData() { return data; }
    public byte[] m_7877_() { return getData(); }

    public DataLayer copy() {
        DataLayer out = new DataLayer();
        System.arraycopy(data, 0, out.data, 0, data.length);
        return out;
    }
    public DataLayer m_62569_() { return copy(); }

    /** Whether every cell holds the same light. */
    public boolean isDefinitelyHomogenous() {
        for (byte b : data) if (b != data[0] || (b & 15) != (b >> 4 & 15)) return false;
        return true;
    }

    public boolean same(DataLayer other) { return other != null && Arrays.equals(data, other.data); }
}
