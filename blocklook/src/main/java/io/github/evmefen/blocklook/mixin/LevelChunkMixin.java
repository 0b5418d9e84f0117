/*
 * Reports each block state change in a client level's chunk to Journal.changed, with position, old
 * state and new state; chunks of other levels are ignored.
 */
package io.github.evmefen.blocklook.mixin;

import io.github.evmefen.blocklook.Journal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Records block changes in client chunks
@Mixin(LevelChunk.class)
public abstract class LevelChunkMixin {
    // HEAD, so the old state is still readable
    @Inject(method = "setBlockState", at = @At("HEAD"))
    private void profet_blocklook$changed(BlockPos pos, BlockState state, boolean moved, CallbackInfoReturnable<BlockState> cir) {
        LevelChunk self = (LevelChunk) (Object) this;

        if (self.getLevel() instanceof ClientLevel level) {
            // Called even when setBlockState later does nothing, for instance when the new state
            // equals the old one.
            Journal.changed(level, pos, self.getBlockState(pos), state);
        }
    }
}
