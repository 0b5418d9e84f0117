/*
 * Hooks the start of every particle's light lookup. ChopModels.hollowLight is asked with the
 * particle's level and current coordinates, and any non-negative result cancels vanilla's
 * calculation and becomes the returned light.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.client.ChopModels;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link ChopModels} supply a particle's light at its position; a
 * negative answer leaves it to vanilla.
 */
@Mixin(Particle.class)
abstract class ParticleLightMixin {
    @Shadow @Final protected ClientLevel level;
    @Shadow protected double x;
    @Shadow protected double y;
    @Shadow protected double z;

    /**
     * cancellable = true is required so that setReturnValue can skip the original method.
     */
    @Inject(method = "getLightColor", at = @At("HEAD"), cancellable = true)
    private void vanilla_timber$hollow(float partialTick, CallbackInfoReturnable<Integer> cir) {
        int light = ChopModels.hollowLight(level, x, y, z);
        // A negative answer lets the original method run, while zero counts as a real light value
        // and is returned.
        if (light >= 0) cir.setReturnValue(light);
    }
}
