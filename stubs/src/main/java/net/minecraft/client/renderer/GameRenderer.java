// Stand-in for the host game: owns the camera, the light map and the hands in first person; draws the level's frames.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    /** The partial tick of the frame being drawn. */
    public float partialTick;

    public Camera getMainCamera() { return mainCamera; }

    public LightTexture lightTexture() { return lightTexture; }

    public void tick() {
        lightTexture.tick();
        itemInHandRenderer.tick();
    }

    /** One frame: the level from the main camera, then the player's hands; what it draws ends in the client's render
     *  buffers, and each frame's record there starts empty. */
    public void renderLevel(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        this.partialTick = partialTick;
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.drawn.clear();
        buffers.vertices.clear();
        itemInHandRenderer.drawn.clear();
        mc.levelRenderer.renderLevel(partialTick, mainCamera);
        mc.particleEngine.render(partialTick);
        if (mc.player != null) {
            itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), buffers, mc.player,
                    LevelRenderer.getLightColor(mc.level, mc.player.blockPosition()));
        }
    }

    public void processBlurEffect(float partialTick) {} // no world is drawn behind the GUI, so there is nothing to blur
}
