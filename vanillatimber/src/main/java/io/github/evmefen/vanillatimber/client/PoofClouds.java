package io.github.evmefen.vanillatimber.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;

/**
 * Clouds for displaced blocks: one vanilla particle per puff, drifting along the horizontal offset
 * and slightly upward. {@code size}, {@code small} and {@code r} are not used.
 */
final class PoofClouds {
    private PoofClouds() {}

    static void puff(ClientLevel level, double x, double y, double z, double ox, double oz, float size, boolean small,
                     RandomSource r) {
        // The offset is scaled by 0.05 and a fixed 0.04 upward drift is added; an offset of 2
        // drifts at 0.1 per tick.
        level.m_7106_(ParticleTypes.f_123759_, x, y, z, ox * 0.05, 0.04, oz * 0.05);
    }
}
