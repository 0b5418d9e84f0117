/*
 * Estimates how much sky light reaches each face of a falling tree's blocks and turns that into a
 * brightness factor per face. faces builds a grid around the blocks, padded by one cell on every
 * side, and records each block's light-blocking value. It then seeds level 15 across the top layer
 * and spreads it through level-bucketed queues. Each face reads the level of the cell it looks
 * into and maps it through CURVE, so faces under more cover come out darker, but never below
 * FLOOR.
 */
package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.net.TreeFall;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Per-face brightness for a fall: faces the sky light reaches less are darker. */
final class Canopy {
    static final float STRENGTH = 0.85f;
    static final float FLOOR = 0.4f;
    /**
     * Cap on grid cells; a larger box skips the flood fill and leaves every face at full
     * brightness.
     */
    private static final int MAX_CELLS = 4_000_000;
    private static final Direction[] DIRS = Direction.values();
    /** Brightness per light level, normalized to 1 at level 15. */
    private static final float[] CURVE = new float[16];

    static {
        // CURVE[0] is 0 and CURVE[15] is 1 before the division, so dividing by top keeps the ends
        // at 0 and 1 and only blends the midrange halfway toward the eased-out ramp.
        for (int l = 0; l < 16; l++) {
            float v = l / 15f;
            float base = v / (4f - 3f * v);
            float lifted = 1f - (float) Math.pow(1f - base, 4f);
            CURVE[l] = base + (lifted - base) * 0.5f;
        }
        float top = CURVE[15];
        for (int l = 0; l < 16; l++) CURVE[l] /= top;
    }

    private Canopy() {}

    /** Faces array: blocks * 6 brightness factors. Flood fill with source 15 at the top layer. */
    static float[] faces(TreeFall msg) {
        int blocks = msg.blocks();
        float[] out = new float[blocks * 6];
        Arrays.fill(out, 1f);
        if (blocks == 0) return out;
        int[] cells = msg.cells();
        int x0 = Integer.MAX_VALUE, y0 = x0, z0 = x0, x1 = Integer.MIN_VALUE, y1 = x1, z1 = x1;
        for (int i = 0; i < blocks; i++) {
            x0 = Math.min(x0, cells[i * 4]); x1 = Math.max(x1, cells[i * 4]);
            y0 = Math.min(y0, cells[i * 4 + 1]); y1 = Math.max(y1, cells[i * 4 + 1]);
            z0 = Math.min(z0, cells[i * 4 + 2]); z1 = Math.max(z1, cells[i * 4 + 2]);
        }
        // Lowering each minimum by one and adding 2 to each span pads one cell per side: blocks at
        // x 10 to 12 give x0 9 and nx 5, covering 9 to 13, so every block's six neighbours fall
        // inside the grid.
        x0--; y0--; z0--;
        int nx = x1 - x0 + 2, ny = y1 - y0 + 2, nz = z1 - z0 + 2;
        long total = (long) nx * ny * nz;
        if (total > MAX_CELLS) return out;
        int n = (int) total;
        byte[] damp = new byte[n];
        byte[] level = new byte[n];
        for (int i = 0; i < blocks; i++) {
            BlockState st = msg.palette().get(cells[i * 4 + 3] >> 2);
            damp[index(cells[i * 4] - x0, cells[i * 4 + 1] - y0, cells[i * 4 + 2] - z0, nx, nz)] =
                    (byte) Math.min(15, st.m_60739_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_));
        }
        // Buckets by level keep the propagation linear instead of a priority queue.
        IntArrayList[] queue = new IntArrayList[16];
        for (int l = 1; l < 16; l++) queue[l] = new IntArrayList();
        for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++) {
            int at = index(x, ny - 1, z, nx, nz);
            level[at] = 15;
            queue[15].add(at);
        }
        int plane = nx * nz;
        for (int l = 15; l >= 1; l--) {
            IntArrayList q = queue[l];
            for (int k = 0; k < q.size(); k++) {
                int at = q.getInt(k);
                // A cell raised to a higher level after it was queued is skipped here, since it
                // was already spread from that higher bucket.
                if (level[at] != l) continue;
                int x = at % nx, z = at / nx % nz, y = at / plane;
                for (Direction d : DIRS) {
                    int tx = x + d.m_122429_(), ty = y + d.m_122430_(), tz = z + d.m_122431_();
                    if (tx < 0 || ty < 0 || tz < 0 || tx >= nx || ty >= ny || tz >= nz) continue;
                    int to = index(tx, ty, tz, nx, nz);
                    // Open sky falling straight down does not attenuate, as in vanilla.
                    int next = d == Direction.DOWN && l == 15 && damp[to] == 0 ? 15 : l - Math.max(1, damp[to]);
                    // Levels only rise from at least 0, so any stored next is at least 1 and the
                    // unallocated queue[0] is never touched.
                    if (next > level[to]) {
                        level[to] = (byte) next;
                        queue[next].add(to);
                    }
                }
            }
        }
        for (int i = 0; i < blocks; i++) {
            int x = cells[i * 4] - x0, y = cells[i * 4 + 1] - y0, z = cells[i * 4 + 2] - z0;
            int own = level[index(x, y, z, nx, nz)];
            for (Direction d : DIRS) {
                int to = index(x + d.m_122429_(), y + d.m_122430_(), z + d.m_122431_(), nx, nz);
                // A fully opaque neighbour takes the block's own level.
                int l = damp[to] >= 15 ? own : level[to];
                // At level 0 the factor is max(0.4, 1 - 0.85) = 0.4; at level 15 it is 1.
                out[i * 6 + d.ordinal()] = Math.max(FLOOR, 1f - STRENGTH * (1f - CURVE[l]));
            }
        }
        return out;
    }

    private static int index(int x, int y, int z, int nx, int nz) {
        return (y * nz + z) * nx + x;
    }
}
