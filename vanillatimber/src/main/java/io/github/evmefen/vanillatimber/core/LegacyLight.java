package io.github.evmefen.vanillatimber.core;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Packed block/sky light values: block light from bit 4, sky light from bit 20.
 */
public final class LegacyLight {
    private LegacyLight() {}

    /** Block-light value stored from bit 4. */
    public static int block(int packed) { return (packed >> 4) & 0xFFFF; }
    /** Sky-light value stored from bit 20. */
    public static int sky(int packed) { return (packed >> 20) & 0xFFFF; }

    /** Packs both values at their bit positions. */
    public static int pack(int block, int sky) { return (block << 4) | (sky << 20); }

    /**
     * Packed light at a position: full bright when the state asks for it,
     * else sky light and the max of block light and the state's own emission.
     */
    public static int getLightCoords(BlockAndTintGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60788_(level, pos)) return 0xF000F0;
        int sky = level.m_45517_(LightLayer.SKY, pos);
        int block = Math.max(level.m_45517_(LightLayer.BLOCK, pos), state.m_60791_());
        return (sky << 20) | (block << 4);
    }
}
