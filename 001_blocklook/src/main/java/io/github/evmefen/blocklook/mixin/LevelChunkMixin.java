package io.github.evmefen.blocklook.mixin;

import io.github.evmefen.blocklook.Journal;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Records block changes in client chunks
@Mixin(class_2818.class)
public abstract class LevelChunkMixin {
    // HEAD, so the old state is still readable
    @Inject(method = "setBlockState", at = @At("HEAD"))
    private void profet_blocklook$changed(class_2338 pos, class_2680 state, boolean moved, CallbackInfoReturnable<class_2680> cir) {
        // Runs for every chunk, client or server.
        class_2818 self = (class_2818) (Object) this;

        // Only client-level chunks are recorded; other chunks pass untouched.
        if ((Object) self.method_12200() instanceof class_638 level) {
            // Still the old state here, because the hook runs at HEAD.
            Journal.changed(level, pos, self.method_8320(pos), state);
        }
    }
}
