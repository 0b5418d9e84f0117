// Stand-in for the host game: a ladder (only the type is asked for).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

public abstract class LadderBlock extends Block {
    protected LadderBlock(String name) { super(name, RenderShape.MODEL, false, 0, FluidState.EMPTY); }
}
