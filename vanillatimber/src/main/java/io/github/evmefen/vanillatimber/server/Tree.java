package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.core.FallSpec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A tree found for felling: its parts and the data its fall needs.
 */
public record Tree(
        BlockPos origin,
        List<Part> parts, int px, int py, int pz,
        /** The lean direction in steps of 11.25 degrees. */
        int bin, FallSpec spec, boolean[] logRings, BlockPos anchor, int gap,
        boolean hang, int logs, int leaves, int hw, int cw, BlockState log, BlockState leaf,
        List<BlockPos> roots, BlockPos base, int total, List<BlockPos> watch) {

    public record Part(BlockPos pos, BlockState state, boolean leaf,
                       int tx, int wy, int tz, int k) {}

    /** The lean direction in degrees. */
    public double yaw() {
        // 32 bins make a full turn; for example, bin 8 gives 90 degrees.
        return bin * 11.25;
    }
}
