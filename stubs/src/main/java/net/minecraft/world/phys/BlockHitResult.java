// Stand-in for the host game: where a player's look meets a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult {
    private final BlockPos blockPos;
    private final Direction direction;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this.blockPos = blockPos;
        this.direction = direction;
    }

    public BlockPos getBlockPos() { return blockPos; }

    /** The face of the block that was hit. */
    public Direction getDirection() { return direction; }
}
