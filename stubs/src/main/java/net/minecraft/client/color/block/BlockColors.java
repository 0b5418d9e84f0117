// Stand-in for the host game: block tints. No block of the stand-in has a tint, so every colour is -1.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) { return -1; }
    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) { return getColor(state, level, pos, tintIndex); }
}
