// Stand-in for the host game: the light map; block light flickers a little each tick. A packed light holds block
// light in bits 4-7 and sky light in bits 20-23.
package net.minecraft.client.renderer;

import net.minecraft.util.RandomSource;

public class LightTexture {
    private final RandomSource random = RandomSource.create(42L);
    private float blockLightRedFlickerSpeed;
    private float blockLightRedFlicker;

    public void tick() {
        blockLightRedFlickerSpeed += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * random.nextFloat() * 0.1f;
        blockLightRedFlickerSpeed *= 0.9f;
        blockLightRedFlicker += blockLightRedFlickerSpeed - blockLightRedFlicker;
    }

    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
    public static int m_109885_(int block, int sky) { return pack(block, sky); }

    public static int block(int packed) { return packed >> 4 & 0xFFFF; }
    public static int m_109883_(int packed) { return block(packed); }

    public static int sky(int packed) { return packed >> 20 & 0xFFFF; }
    public static int m_109894_(int packed) { return sky(packed); }
}
