// Stand-in for the host game: the state of a block in a cell.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final String name;
    private final RenderShape shape;
    private final boolean occludes;
    private final int lightEmission;
    private final FluidState fluid;

    public BlockState(Block block, String name, RenderShape shape, boolean occludes, int lightEmission, FluidState fluid) {
        this.block = block;
        this.name = name;
        this.shape = shape;
        this.occludes = occludes;
        this.lightEmission = lightEmission;
        this.fluid = fluid;
    }

    public Block getBlock() { return block; }
    public boolean isAir() { return name.equals("air"); }
    public RenderShape getRenderShape() { return shape; }
    public boolean canOcclude() { return occludes; }
    public FluidState getFluidState() { return fluid; }
    public int getLightEmission() { return lightEmission; }

    public long getSeed(BlockPos pos) {
        long h = pos.getX() * 3129871L ^ pos.getZ() * 116129781L ^ pos.getY();
        return h * h * 42317861L + h * 11L >> 16;
    }

    @Override public String toString() { return "Block{" + name + "}"; }
}
