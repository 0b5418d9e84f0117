// Stand-in for the host game: which render layer a block is drawn in.
package net.minecraft.client.renderer;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> TYPE_BY_BLOCK = Map.of(Blocks.GLASS, RenderType.cutout());

    public static RenderType getMovingBlockRenderType(BlockState state) {
        return TYPE_BY_BLOCK.getOrDefault(state.getBlock(), RenderType.solid());
    }
}
