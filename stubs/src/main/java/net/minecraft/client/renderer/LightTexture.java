// Stand-in for the host game: the light map; block light flickers a little each tick.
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
}
