package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.selftest.SelfTest;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftMixin {

    /**
     * runTick runs per frame and tick runs per client tick. Both do nothing unless SelfTest is
     * active.
     */
    @Inject(method = "runTick", at = @At("TAIL"))
    private void vanilla_timber$frame(boolean advance, CallbackInfo ci) {
        if (SelfTest.active()) {
            // The cast through Object is needed because the mixin class is not declared as
            // class_310.
            SelfTest.onFrame((class_310) (Object) this);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void vanilla_timber$tick(CallbackInfo ci) {
        if (SelfTest.active()) {
            SelfTest.onClientTick((class_310) (Object) this);
        }
    }
}
