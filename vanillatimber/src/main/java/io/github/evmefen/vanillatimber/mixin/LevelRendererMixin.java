package io.github.evmefen.vanillatimber.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import io.github.evmefen.vanillatimber.client.ClientFalls;
import io.github.evmefen.vanillatimber.client.RenderPass;

import net.minecraft.client.Camera;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Submits falling trees right after the level's entities.
 */
@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {

    /**
     * Runs before the frame's batches end, so falling trees are submitted after the entities and share the same
     * pose stack and buffers.
     */
    @Inject(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;endBatch()V"))
    private void vanilla_timber$submitFalls(float partialTick, Camera camera, CallbackInfo ci,
                                            @Local PoseStack poseStack, @Local MultiBufferSource.BufferSource buffers) {
        // A fresh RenderPass is built on every call.
        ClientFalls.submit(new RenderPass(poseStack, buffers, camera.getPosition()));
    }
}
