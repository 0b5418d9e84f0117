// Stand-in for the host game: the blocks of a huge mushroom, its stem and its caps.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

public class HugeMushroomBlock extends Block {
    public HugeMushroomBlock(String name) { super(name, RenderShape.MODEL, true, 0, FluidState.EMPTY); }
}
