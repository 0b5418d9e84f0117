// Stand-in for the host game: vines that climb a block (only the type is asked for).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

public abstract class VineBlock extends Block {
    protected VineBlock(String name) { super(name, RenderShape.MODEL, false, 0, FluidState.EMPTY); }
}
