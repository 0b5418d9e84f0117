// Stand-in for the host game: a block type with one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final BlockState state;

    public Block(String name, RenderShape shape, boolean occludes, int lightEmission, FluidState fluid) {
        this.state = new BlockState(this, name, shape, occludes, lightEmission, fluid);
    }

    public BlockState defaultBlockState() { return state; }
}
