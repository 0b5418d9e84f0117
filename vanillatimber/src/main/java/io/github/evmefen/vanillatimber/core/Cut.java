package io.github.evmefen.vanillatimber.core;

/**
 * What is left of a chopped log in its cell: a box with bounds in sixteenths of a block (0 to 16) on each axis, packed
 * into an int, five bits per bound: x low, x high, y low, y high, z low, z high.
 */
public final class Cut {
    public static final int WHOLE = pack(0, 16, 0, 16, 0, 16);

    private Cut() {}

    private static int pack(int x0, int x1, int y0, int y1, int z0, int z1) {
        return x0 | x1 << 5 | y0 << 10 | y1 << 15 | z0 << 20 | z1 << 25;
    }

    /** Sixteenths cut in from each open side after this many of the needed chops: 1 to 7, never through. */
    public static int step(int chops, int needed) {
        return Math.max(1, Math.min(7, chops * 8 / Math.max(1, needed)));
    }

    /** A log lying along this axis, cut in from its four long sides. */
    public static int across(int axis, int step) {
        int[] b = new int[6];
        for (int a = 0; a < 3; a++) {
            b[a * 2] = a == axis ? 0 : step;
            b[a * 2 + 1] = a == axis ? 16 : 16 - step;
        }
        return pack(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    /**
     * An upright log at (x, z) in a layer cut as one: the runs of cut cells along x (rx0..rx1) and z (rz0..rz1)
     * through it are cut in from their outer ends only, so the cells of a run stay joined.
     */
    public static int shaped(int rx0, int rx1, int rz0, int rz1, int x, int z, int step) {
        return pack(x == rx0 ? step : 0, x == rx1 ? 16 - step : 16, 0, 16, z == rz0 ? step : 0, z == rz1 ? 16 - step : 16);
    }

    public static int lo(int box, int axis) {
        return box >> axis * 10 & 31;
    }

    public static int hi(int box, int axis) {
        return box >> axis * 10 + 5 & 31;
    }

    public static boolean empty(int box) {
        for (int a = 0; a < 3; a++) if (lo(box, a) >= hi(box, a)) return true;
        return false;
    }

    /** Whether the box reaches the cell's side on this axis (the positive side when up). */
    public static boolean touches(int box, int axis, boolean up) {
        return up ? hi(box, axis) == 16 : lo(box, axis) == 0;
    }

    /** Whether the box fills that whole side of the cell. */
    public static boolean covers(int box, int axis, boolean up) {
        if (!touches(box, axis, up)) return false;
        for (int a = 0; a < 3; a++) if (a != axis && (lo(box, a) != 0 || hi(box, a) != 16)) return false;
        return true;
    }

    /** Whether box a and the box b of the next cell along the axis meet face to face, with the same cross-section. */
    public static boolean meets(int a, int b, int axis) {
        if (!touches(a, axis, true) || !touches(b, axis, false)) return false;
        for (int c = 0; c < 3; c++) if (c != axis && (lo(a, c) != lo(b, c) || hi(a, c) != hi(b, c))) return false;
        return true;
    }
}
