package io.github.evmefen.blocklook;

import net.minecraft.core.Direction;

/**
 * Directional face shading for an arbitrary normal.
 */
final class Shade {
    private Shade() {}

    /**
     * Blend of the per-direction shades (indexed by direction ordinal), weighted by the squared components of the
     * normalized normal. A near-zero normal gives 1.
     */
    static float factor(float nx, float ny, float nz, float[] shades) {
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Below this length the normal has no usable direction, so the shade is left at full.
        if (len < 1e-6f) return 1f;
        float inv = 1f / len;
        nx *= inv;
        ny *= inv;
        nz *= inv;
        // After normalizing, the squared components sum to 1, so the result is a weighted mean. A
        // normal of (3, 4, 0) weighs the x shade 0.36 and the y shade 0.64. A zero component picks
        // the positive side with weight 0. The shades array needs an entry for every direction
        // ordinal.
        return nx * nx * shades[(nx >= 0 ? Direction.EAST : Direction.WEST).ordinal()]
                + ny * ny * shades[(ny >= 0 ? Direction.UP : Direction.DOWN).ordinal()]
                + nz * nz * shades[(nz >= 0 ? Direction.SOUTH : Direction.NORTH).ordinal()];
    }
}
