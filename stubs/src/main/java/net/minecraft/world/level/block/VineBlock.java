// Stand-in for the host game: vines that climb a block (only the type is asked for).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class VineBlock extends Block {
    /** A mod's vine, made from its properties. */
    public VineBlock(BlockBehaviour.Properties properties) { super(properties); }
}
