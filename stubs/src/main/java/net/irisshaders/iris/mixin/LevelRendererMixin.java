// Stand-in for the Iris shader mod: draws its shadow pass at the start of each level frame while a pack is in use.
package net.irisshaders.iris.mixin;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.shadows.ShadowRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    private final ShadowRenderer iris$shadowRenderer = new ShadowRenderer();

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void iris$renderShadows(float partialTick, Camera camera, CallbackInfo ci) {
        if (IrisApi.getInstance().isShaderPackInUse()) {
            iris$shadowRenderer.renderShadows((LevelRenderer) (Object) this, partialTick, camera);
        }
    }
}
