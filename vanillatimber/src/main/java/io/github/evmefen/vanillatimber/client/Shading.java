package io.github.evmefen.vanillatimber.client;

import net.minecraft.core.Direction;

/**
 * The shade for an arbitrary normal: a mean of the face shades, weighted by the squared components
 * of the normalised normal.
 */
final class Shading {
    private Shading() {}

    /**
     * @param byFace shade per direction, indexed by {@link Direction#ordinal()}
     */
    static float factor(float nx, float ny, float nz, float[] byFace) {
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A near-zero normal returns full shade instead of dividing by its length.
        if (len < 1.0e-6F) {
            return 1.0F;
        }
        // Normalise before weighting. The sign picks the face on the side the normal points.
        nx /= len;
        ny /= len;
        nz /= len;
        // After normalising, the three weights sum to 1, so equal face shades give back that
        // shade. For example, the normal (1,1,0) weights two faces at 0.5 each.
        return nx * nx * byFace[(nx >= 0 ? Direction.EAST : Direction.WEST).ordinal()]
            + ny * ny * byFace[(ny >= 0 ? Direction.UP : Direction.DOWN).ordinal()]
            + nz * nz * byFace[(nz >= 0 ? Direction.SOUTH : Direction.NORTH).ordinal()];
    }
}
