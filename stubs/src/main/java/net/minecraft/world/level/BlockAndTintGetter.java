// Stand-in for the host game: what the block renderer reads from a level: states, shade, tint and light (each member
// under both name sets, see BlockGetter).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
    default float getShade(Direction face, boolean shade) { return m_7717_(face, shade); }
    default float m_7717_(Direction face, boolean shade) { return getShade(face, shade); }

    default LevelLightEngine getLightEngine() { return m_5518_(); }
    default LevelLightEngine m_5518_() { return getLightEngine(); }

    default int getBlockTint(BlockPos pos, ColorResolver resolver) { return m_6171_(pos, resolver); }
    default int m_6171_(BlockPos pos, ColorResolver resolver) { return getBlockTint(pos, resolver); }

    default int getBrightness(LightLayer layer, BlockPos pos) {
        return getLightEngine().getLayerListener(layer).getLightValue(pos);
    }

    default int m_45517_(LightLayer layer, BlockPos pos) { return getBrightness(layer, pos); }

    default int getRawBrightness(BlockPos pos, int darkening) {
        return Math.max(getBrightness(LightLayer.BLOCK, pos), getBrightness(LightLayer.SKY, pos) - darkening);
    }
}
