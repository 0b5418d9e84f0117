/*
 * Adds a step at the return of the renderEntities method of the ShadowRenderer class named in the
 * target. The step packs that method's pose stack, buffer source and camera position into a
 * RenderPass. It flags the pass as a shadow pass and passes it to ClientFalls.submit. The target
 * is @Pseudo and the injection has require = 0, so a missing class or method does not stop the
 * game.
 */
package io.github.evmefen.vanillatimber.mixin.compat;

import com.llamalad7.mixinextras.sugar.Local;

import io.github.evmefen.vanillatimber.client.ClientFalls;
import io.github.evmefen.vanillatimber.client.RenderPass;

import net.minecraft.world.phys.Vec3;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.shadows.ShadowRenderer")
abstract class IrisShadowMixin {
    @Inject(method = "renderEntities", at = @At("RETURN"), require = 0)
    private void vanilla_timber$shadowFalls(CallbackInfoReturnable<Integer> cir,
                                            @Local(argsOnly = true) PoseStack ps,
                                            @Local(argsOnly = true) MultiBufferSource.BufferSource buffers,
                                            @Local(argsOnly = true, ordinal = 0) double cx,
                                            @Local(argsOnly = true, ordinal = 1) double cy,
                                            @Local(argsOnly = true, ordinal = 2) double cz) {
        RenderPass pass = new RenderPass(ps, buffers, new Vec3(cx, cy, cz));
        pass.shadow = true;
        ClientFalls.submit(pass);
    }
}
