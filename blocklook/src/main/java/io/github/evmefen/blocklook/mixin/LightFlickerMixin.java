package io.github.evmefen.blocklook.mixin;

import io.github.evmefen.blocklook.Fixture;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Zeroes the block light flicker at the end of each tick while Fixture.still is set.
@Mixin(LightTexture.class)
public abstract class LightFlickerMixin {
    @Shadow private float blockLightRedFlicker;

    /**
     * At TAIL, so the zero overwrites whatever tick just computed.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void profet_blocklook$still(CallbackInfo ci) {
        // The flag is read every tick; clearing it lets the next tick restore flicker.
        if (!Fixture.still) return;

        this.blockLightRedFlicker = 0.0F;
    }
}
