// Stand-in for Fabric API: what a level frame hands the mods drawing into it.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.MultiBufferSource;

public interface WorldRenderContext {
    PoseStack matrixStack();

    MultiBufferSource consumers();

    Camera camera();

    DeltaTracker tickCounter();
}
