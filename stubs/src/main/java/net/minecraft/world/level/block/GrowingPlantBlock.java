// Stand-in for the host game: a plant that grows in a column, such as kelp or weeping vines (only the type is asked for).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

public abstract class GrowingPlantBlock extends Block {
    protected GrowingPlantBlock(String name) { super(name, RenderShape.MODEL, false, 0, FluidState.EMPTY); }
}
