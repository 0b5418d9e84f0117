package io.github.evmefen.blocklook.mixin.compat;

import io.github.evmefen.blocklook.BlockLook;
import io.github.evmefen.blocklook.Copy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Short-circuits the method while a copy with a known centre is being drawn.
// Iris’ per-vertex mid_block attribute feeds its shaders.
@Pseudo
@Mixin(targets = "net.irisshaders.iris.vertices.ExtendedDataHelper", remap = false)
public abstract class IrisMidBlockMixin {
    /**
     * require = 0, so a missing method leaves Iris running without this hook.
     */
    @Inject(method = "computeMidBlock", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void profet_blocklook$midBlock(float x, float y, float z, int lx, int ly, int lz,
            CallbackInfoReturnable<Integer> cir) {
        Copy c = BlockLook.current;
        // A NaN centre x means no known centre; Iris then computes its own value.
        if (c != null && !Float.isNaN(c.centre.x)) {
            // x in bits 0–7, y in 8–15, z in 16–23; bits 24–31 stay zero.
            cir.setReturnValue(pack(c.centre.x - x) | pack(c.centre.y - y) << 8 | pack(c.centre.z - z) << 16);
        }
    }

    // One byte per axis, in 1/64 of a block
    private static int pack(float v) {
        // Truncates toward zero and keeps the low byte: 0.5 gives 32, -0.5 gives -32 and so 224.
        // Offsets of 2 blocks or more wrap around.
        return (int) (v * 64.0F) & 0xff;
    }
}
