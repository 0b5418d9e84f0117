/*
 * Hooks the tail of the client's runTick and tick methods so that, only while SelfTest.active() is
 * true, SelfTest receives this Minecraft instance once per run of each method, through onFrame and
 * onClientTick.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.selftest.SelfTest;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    @Inject(method = "runTick", at = @At("TAIL"))
    private void vanilla_timber$frame(boolean advance, CallbackInfo ci) {
        if (SelfTest.active()) {
            // The cast through Object is needed because the mixin class is not declared as
            // Minecraft.
            SelfTest.onFrame((Minecraft) (Object) this);
        }
    }

    /**
     * Runs at the tail of tick, so SelfTest sees client state after that tick's updates have been
     * applied.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void vanilla_timber$tick(CallbackInfo ci) {
        if (SelfTest.active()) {
            SelfTest.onClientTick((Minecraft) (Object) this);
        }
    }
}
