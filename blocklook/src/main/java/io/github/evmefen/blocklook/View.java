/*
 * Renderers given this view read block and fluid state from the copy's captured states and light
 * through the copy's brightness methods. lookCopy lets code that holds only the view reach the
 * copy behind it.
 */
package io.github.evmefen.blocklook;

import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.ColorResolver;

/**
 * A block view over one copy's captured states. Light comes from the copy; shading, colors and height bounds
 * delegate to the real level.
 */
public final class View implements BlockAndTintGetter, LookView {
    private final Copy copy;

    View(Copy copy) {
        this.copy = copy;
    }

    @Override
    public Copy lookCopy() {
        return copy;
    }

    public BlockState getBlockState(BlockPos p) {
        return copy.stateAt(p);
    }

    /**
     * The fluid comes from the captured block state, so it always agrees with the state this view
     * reports at p.
     */
    public FluidState getFluidState(BlockPos p) {
        return copy.stateAt(p).getFluidState();
    }

    /**
     * Always null, so no position in the copy has a block entity.
     */
    public BlockEntity getBlockEntity(BlockPos p) {
        return null;
    }

    public float getShade(Direction face, boolean shaded) {
        return copy.level.getShade(face, shaded);
    }

    public LevelLightEngine getLightEngine() {
        return copy.level.getLightEngine();
    }

    public int getBlockTint(BlockPos p, ColorResolver type) {
        return copy.level.getBlockTint(p, type);
    }

    public int getBrightness(LightLayer type, BlockPos p) {
        return copy.brightness(type, p);
    }

    /**
     * Both light reads go to the copy, yet getLightEngine returns the level's engine, so a caller
     * that asks the engine directly sees the level's light, not the copy's.
     */
    public int getRawBrightness(BlockPos p, int ambient) {
        return copy.rawBrightness(p, ambient);
    }

    public int getHeight() {
        return copy.level.getHeight();
    }

    public int getMinBuildHeight() {
        return copy.level.getMinBuildHeight();
    }
}
