// Stand-in for the host game: which render layer a block is drawn in: cutout for glass and the plants, cutout with
// mipmaps for leaves in a section, else solid.
package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    private static final Set<Block> CUTOUT = Set.of(Blocks.GLASS, Blocks.SUGAR_CANE, Blocks.CACTUS, Blocks.BAMBOO);

    public static RenderType getMovingBlockRenderType(BlockState state) {
        return CUTOUT.contains(state.getBlock()) || state.getBlock() instanceof BushBlock ? RenderType.cutout() : RenderType.solid();
    }

    /** The layer a block is drawn in as part of a section: leaves cut out with mipmaps, the others as they move. */
    public static RenderType getChunkRenderType(BlockState state) {
        return state.getBlock() instanceof LeavesBlock ? RenderType.cutoutMipped() : getMovingBlockRenderType(state);
    }
    public static RenderType m_109293_(BlockState state) { return getChunkRenderType(state); }

    /** The layer of a block drawn on its own. */
    public static RenderType getRenderType(BlockState state, boolean cull) { return getMovingBlockRenderType(state); }
}
