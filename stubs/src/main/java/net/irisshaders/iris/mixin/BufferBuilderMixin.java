// Stand-in for the Iris shader mod: makes the game's vertex buffers block-sensitive, so each vertex written between
// beginBlock and endBlock carries the block's id, emission, cell and mid-block offset.
package net.irisshaders.iris.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.irisshaders.iris.vertices.BlockSensitiveBufferBuilder;
import net.irisshaders.iris.vertices.ExtendedDataHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BufferBuilder.class)
public abstract class BufferBuilderMixin implements BlockSensitiveBufferBuilder {
    @Shadow private double x;
    @Shadow private double y;
    @Shadow private double z;
    @Shadow private int[] extra;
    /** Block id, emission and cell while a block is open, else null. */
    private int[] iris$block;

    @Override
    public void beginBlock(int block, byte flags, byte emission, int cellX, int cellY, int cellZ) {
        iris$block = new int[] {block, emission, cellX, cellY, cellZ};
    }

    @Override
    public void endBlock() { iris$block = null; }

    @Inject(method = "endVertex", at = @At("HEAD"))
    private void iris$extend(CallbackInfo ci) {
        int[] b = iris$block;
        extra = b == null ? null : new int[] {b[0], b[1], b[2], b[3], b[4],
                ExtendedDataHelper.computeMidBlock((float) x, (float) y, (float) z, b[2], b[3], b[4])};
    }
}
