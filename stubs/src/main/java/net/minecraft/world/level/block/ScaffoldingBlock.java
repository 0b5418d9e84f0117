// Stand-in for the host game: scaffolding (only the type is asked for).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

public abstract class ScaffoldingBlock extends Block {
    protected ScaffoldingBlock(String name) { super(name, RenderShape.MODEL, false, 0, FluidState.EMPTY); }
}
