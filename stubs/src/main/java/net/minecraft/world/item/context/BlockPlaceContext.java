// Stand-in for the host game: a player placing a block: it goes into the clicked cell when that can be replaced,
// else into the cell next to the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) { super(context.getPlayer(), context.hand, context.hit); }

    @Override public BlockPos getClickedPos() {
        BlockPos clicked = hit.getBlockPos();
        return getLevel().getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(getClickedFace());
    }
}
