package io.github.evmefen.vanillatimber.core;

/**
 * How a posed tree is put together: the pitch an entity carries, the origins of the rings along a bending trunk,
 * and the corner of one block. The client draws with the same numbers.
 */
public final class Rig {
    /** An entity turns in steps of this many degrees; the display's own transform carries the rest. */
    private static final double STEP = 15;

    private Rig() {}

    /** The part of the pitch the entity rotation carries, within the entity's range of -90 to 90 degrees. */
    public static double step(double pitch) {
        return Math.max(-90, Math.min(90, Math.round(pitch / STEP) * STEP));
    }

    /**
     * The base of each ring kn..kt, indexed k - kn, in the frame turned by the entity's pitch: the rings stack along
     * the trunk, turned by res, each segment bent further by bend times the square of its height over h.
     */
    public static void origins(double res, double bend, double gy, int h, int kn, int kt, double[] oy, double[] oz) {
        double y = 0;
        double z = 0;
        for (int k = 0; k <= kt; k++) {
            oy[k - kn] = y;
            oz[k - kn] = z;
            double f = (k + 0.5) / Math.max(1, h);
            double a = Math.toRadians(res + bend * f * f);
            y += gy * Math.cos(a);
            z += gy * Math.sin(a);
        }
        double a = Math.toRadians(res);
        y = 0;
        z = 0;
        for (int k = -1; k >= kn; k--) {
            y -= gy * Math.cos(a);
            z -= gy * Math.sin(a);
            oy[k - kn] = y;
            oz[k - kn] = z;
        }
    }

    /**
     * The posed corner of a block at layout (tx, wy, tz) in ring k: scaled about the ring's base, turned by res and
     * moved to the ring's origin.
     */
    public static void corner(double tx, double wy, double tz, int k, double sx, double sy, double sz, double res,
                              double oy, double oz, double[] out3) {
        double a = Math.toRadians(res);
        double y = sy * (wy - k);
        double z = sz * tz;
        out3[0] = sx * tx;
        out3[1] = oy + y * Math.cos(a) - z * Math.sin(a);
        out3[2] = oz + y * Math.sin(a) + z * Math.cos(a);
    }
}
