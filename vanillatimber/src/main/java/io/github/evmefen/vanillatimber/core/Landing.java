package io.github.evmefen.vanillatimber.core;

/** Which parts of a fallen tree stay on the ground as blocks. */
public final class Landing {
    /** A leaf within this distance (thousandths) of a landing log lands with it. */
    private static final long REACH = 1750;

    private Landing() {}

    /** The log rings that land: the given share of them, from the base up. */
    public static boolean[] rings(boolean[] logRings, int pct) {
        boolean[] out = new boolean[logRings.length];
        int n = 0;
        for (boolean b : logRings) if (b) n++;
        int keep = (int) Math.round(n * Math.max(0, Math.min(100, pct)) / 100.0);
        for (int k = 0; k < out.length && keep > 0; k++) {
            if (logRings[k]) {
                out[k] = true;
                keep--;
            }
        }
        return out;
    }

    /**
     * Per leaf at layout (lx, ly, lz), the ring of the nearest landing log at (gx, gy, gz) in ring gk when it lies
     * beside that log, else -1.
     */
    public static int[] leafRings(int[] lx, int[] ly, int[] lz, int[] gx, int[] gy, int[] gz, int[] gk) {
        int[] out = new int[lx.length];
        for (int i = 0; i < lx.length; i++) {
            out[i] = -1;
            long best = REACH * REACH + 1;
            for (int j = 0; j < gx.length; j++) {
                long dx = lx[i] - gx[j], dy = ly[i] - gy[j], dz = lz[i] - gz[j];
                long d = dx * dx + dy * dy + dz * dz;
                if (d < best) {
                    best = d;
                    out[i] = gk[j];
                }
            }
        }
        return out;
    }
}
