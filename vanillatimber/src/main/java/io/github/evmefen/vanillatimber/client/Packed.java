package io.github.evmefen.vanillatimber.client;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/**
 * Binary packing, named.
 *
 * Two of Minecraft's bit layouts are used here: its ARGB32 colour and its packed block/sky light
 * pair. They are written down in one place instead of re-derived with shifts at each call site.
 */
final class Packed {
    private Packed() {}

    // ARGB32: alpha in the top byte, then red, green, blue.

    /** Multiply a colour's RGB by {@code scale}, leaving its alpha alone. */
    static int scaleRGB(int color, float scale) {
        // Each channel is truncated and then clamped, so a scale above 1 saturates: 200 × 1.5 =
        // 300 becomes 255.
        return FastColor.ARGB32.m_13660_(FastColor.ARGB32.m_13655_(color),
                Mth.m_14045_((int) (FastColor.ARGB32.m_13665_(color) * scale), 0, 255),
                Mth.m_14045_((int) (FastColor.ARGB32.m_13667_(color) * scale), 0, 255),
                Mth.m_14045_((int) (FastColor.ARGB32.m_13669_(color) * scale), 0, 255));
    }

    /** The colour a fraction of the way between two, per channel, alpha included. */
    static int srgbLerp(float t, int a, int b) {
        // Interpolates the stored channel values directly; halfway between 0 and 200 gives 100.
        return FastColor.ARGB32.m_13660_(Mth.m_269140_(t, FastColor.ARGB32.m_13655_(a), FastColor.ARGB32.m_13655_(b)),
                Mth.m_269140_(t, FastColor.ARGB32.m_13665_(a), FastColor.ARGB32.m_13665_(b)),
                Mth.m_269140_(t, FastColor.ARGB32.m_13667_(a), FastColor.ARGB32.m_13667_(b)),
                Mth.m_269140_(t, FastColor.ARGB32.m_13669_(a), FastColor.ARGB32.m_13669_(b)));
    }

    // Block/sky light, each 0-15.

    /** Pack separate block and sky light into Minecraft's light word. */
    static int light(int block, int sky) {
        return LightTexture.m_109885_(block, sky);
    }

    /**
     * The block part of a light word, so that block(light(b, s)) is b for b in 0-15.
     */
    static int block(int packed) {
        return LightTexture.m_109883_(packed);
    }

    /**
     * The sky part of a light word, so that sky(light(b, s)) is s for s in 0-15.
     */
    static int sky(int packed) {
        return LightTexture.m_109894_(packed);
    }
}
