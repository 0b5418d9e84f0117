/*
 * After Iris's ShadowRenderer.renderEntities returns, replays the geometry held by Shadows into
 * the shadow pass, using the pose stack, the camera position and the buffer source wrapped by
 * LookPass.shadow. @Pseudo and require = 0 let the mixin load when Iris is absent or the method
 * does not match. MixinPlugin applies it only when renderEntities returns int and takes nine
 * parameters including a buffer source, which is the handler's parameter list.
 */
package io.github.evmefen.blocklook.mixin.compat;

import io.github.evmefen.blocklook.LookPass;
import io.github.evmefen.blocklook.Shadows;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Replays the recorded geometry into Iris's shadow pass once its renderEntities returns.
@Pseudo
@Mixin(targets = "net.irisshaders.iris.shadows.ShadowRenderer", remap = false)
public abstract class IrisShadowBufferMixin {
    @Inject(method = "renderEntities",
            at = @At("RETURN"), remap = false, require = 0)
    private void profet_blocklook$shadows(@Coerce Object level,
            @Coerce Object renderInfo,
            MultiBufferSource.BufferSource bufferSource, PoseStack ps,
            float frameTime, @Coerce Object camera, double camX, double camY, double camZ,
            CallbackInfoReturnable<Integer> cir) {
        Shadows.replay(ps, camX, camY, camZ, LookPass.shadow(bufferSource));
    }
}
