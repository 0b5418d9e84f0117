package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.client.ClientFalls;
import io.github.evmefen.vanillatimber.client.RenderPass;

import net.minecraft.class_11658;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Submits falling trees right after the level's entities.
 */
@Mixin(class_761.class)
abstract class LevelRendererMixin {

    /**
     * Runs at TAIL, so falling trees are submitted after the entities and share the same pose
     * stack and collector.
     */
    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void vanilla_timber$submitFalls(class_4587 poseStack, class_11658 levelState,
                                            class_11659 collector, CallbackInfo ci) {
        // A fresh RenderPass is built on every call.
        ClientFalls.submit(new RenderPass(poseStack, levelState, collector));
    }
}
