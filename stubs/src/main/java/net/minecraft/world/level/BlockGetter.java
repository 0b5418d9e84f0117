// Stand-in for the host game: reads block states by position. Each member is also there under its SRG name, the two
// passing to each other, so an implementation written with either name answers both.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter extends LevelHeightAccessor {
    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    default FluidState getFluidState(BlockPos pos) { return m_6425_(pos); }

    default BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }

    default BlockState m_8055_(BlockPos pos) { return getBlockState(pos); }

    default BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos); }

    default FluidState m_6425_(BlockPos pos) { return getFluidState(pos); }
}
