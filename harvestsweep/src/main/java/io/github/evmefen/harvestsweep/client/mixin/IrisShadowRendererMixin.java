/*
 * After Iris's shadow pass draws entities, this submits the harvested stalks into the same shadow
 * buffers, using that pass's pose stack and camera position.
 */
package io.github.evmefen.harvestsweep.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.harvestsweep.client.anim.CropDraw;
import io.github.evmefen.harvestsweep.client.anim.Stalks;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Draws the stalks into the Iris shadow map after its entity pass.
 *  When Iris is absent, {@code require = 0} keeps this inert. */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.shadows.ShadowRenderer", remap = false)
public abstract class IrisShadowRendererMixin {
    @Inject(method = "renderEntities", require = 0, remap = false,
            at = @At("RETURN"))
    private void harvestsweep$stalkShadows(@Coerce Object level, @Coerce Object renderDispatcher,
                                           MultiBufferSource.BufferSource buffers, PoseStack ps,
                                           float partialTick, @Coerce Object frustum,
                                           double camX, double camY, double camZ,
                                           CallbackInfoReturnable<Integer> cir) {
        // The camera coordinates arrive as three doubles and are packed into a Vec3; a fresh
        // CropDraw wraps the buffers on each call.
        Stalks.submitShadow(ps, new Vec3(camX, camY, camZ), new CropDraw(buffers));
    }
}
