// Stand-in for the host game: the light of one section, a nibble per cell.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

public class DataLayer {
    private final byte[] data = new byte[2048];

    private static int index(int x, int y, int z) { return y << 8 | z << 4 | x; }

    public int get(int x, int y, int z) {
        int i = index(x, y, z);
        return data[i >> 1] >> ((i & 1) << 2) & 15;
    }

    public void set(int x, int y, int z, int value) {
        int i = index(x, y, z), shift = (i & 1) << 2;
        data[i >> 1] = (byte) (data[i >> 1] & ~(15 << shift) | (value & 15) << shift);
    }

    public boolean same(DataLayer other) { return other != null && Arrays.equals(data, other.data); }
}
