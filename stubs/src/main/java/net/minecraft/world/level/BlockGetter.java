// Stand-in for the host game: reads block states by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    default BlockState m_8055_(BlockPos pos) { return getBlockState(pos); }

    default BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos); }

    default FluidState m_6425_(BlockPos pos) { return getFluidState(pos); }
}
