// Stand-in for the host game: which render layer a block is drawn in: cutout for glass and the plants, else solid.
package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    private static final Set<Block> CUTOUT = Set.of(Blocks.GLASS, Blocks.SUGAR_CANE, Blocks.CACTUS, Blocks.BAMBOO);

    public static RenderType getMovingBlockRenderType(BlockState state) {
        return CUTOUT.contains(state.getBlock()) || state.getBlock() instanceof BushBlock ? RenderType.cutout() : RenderType.solid();
    }

    /** The layer of a block drawn on its own. */
    public static RenderType getRenderType(BlockState state, boolean cull) { return getMovingBlockRenderType(state); }
}
