// Stand-in for the host game: owns the camera and the light map.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    public Camera getMainCamera() { return mainCamera; }

    public LightTexture lightTexture() { return lightTexture; }

    public void tick() { lightTexture.tick(); }

    public void processBlurEffect(float partialTick) {} // no world is drawn behind the GUI, so there is nothing to blur
}
