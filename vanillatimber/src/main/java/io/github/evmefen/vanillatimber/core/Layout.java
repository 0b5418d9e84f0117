package io.github.evmefen.vanillatimber.core;

/**
 * The layout frame of a fall: the tree turned so that it falls toward +z, by one of 32 lean bins of 11.25 degrees.
 * Lengths are in thousandths of a block; sines and cosines in ten-thousandths, the same on server and client.
 */
public final class Layout {
    private static final int BINS = 32;
    private static final int[] SIN = new int[BINS];
    private static final int[] COS = new int[BINS];

    static {
        for (int b = 0; b < BINS; b++) {
            SIN[b] = (int) Math.round(10000 * Math.sin(Math.toRadians(b * 11.25)));
            COS[b] = (int) Math.round(10000 * Math.cos(Math.toRadians(b * 11.25)));
        }
    }

    private Layout() {}

    public static int sin(int bin) {
        return SIN[Math.floorMod(bin, BINS)];
    }

    public static int cos(int bin) {
        return COS[Math.floorMod(bin, BINS)];
    }

    /** The y part of the quaternion that turns a block into the layout frame. */
    public static double qs(int bin) {
        return Math.sin(Math.toRadians(bin * 11.25 / 2));
    }

    /** The w part of that quaternion. */
    public static double qc(int bin) {
        return Math.cos(Math.toRadians(bin * 11.25 / 2));
    }

    /** Layout x of a point at world offset (wx, wz) from the pivot. */
    public static int tx(int wx, int wz, int bin) {
        return (int) Math.floorDiv((long) wx * cos(bin) + (long) wz * sin(bin) + 5000, 10000);
    }

    /** Layout z, along the fall, of a point at world offset (wx, wz) from the pivot. */
    public static int tz(int wx, int wz, int bin) {
        return (int) Math.floorDiv((long) wz * cos(bin) - (long) wx * sin(bin) + 5000, 10000);
    }

    /** Layout x of the display origin's shift: a 1.006 block display is grown about the block's centre. */
    public static int ox(int bin) {
        return tx(-3, -3, bin);
    }

    public static int oz(int bin) {
        return tz(-3, -3, bin);
    }

    /** The ring of a block whose bottom lies wy above the pivot: ring k spans k - 0.5 to k + 0.5 blocks. */
    public static int ring(int wy) {
        return Math.floorDiv(wy + 500, 1000);
    }
}
