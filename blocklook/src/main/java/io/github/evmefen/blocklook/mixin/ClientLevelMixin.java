/*
 * Hooks the client level so Journal and Hold see every tick and every block change. At the start
 * of each tick Journal is advanced before Hold. Both setBlock (changes the client makes itself)
 * and setServerVerifiedBlockState are first offered to Hold.defer, and when it returns true the
 * vanilla change is skipped.
 */
package io.github.evmefen.blocklook.mixin;

import io.github.evmefen.blocklook.Hold;
import io.github.evmefen.blocklook.Journal;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {
    // First inside tick()
    @Inject(method = "tick", at = @At("HEAD"))
    private void profet_blocklook$tick(BooleanSupplier haveTime, CallbackInfo ci) {
        // Injected at HEAD, so both run before any of the vanilla tick body.
        Journal.tick((ClientLevel) (Object) this);
        Hold.tick((ClientLevel) (Object) this);
    }

    // When Hold defers a change made on the client itself, cancel it and report success.
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("HEAD"), cancellable = true)
    private void profet_blocklook$holdOwn(BlockPos pos, BlockState state, int flags, int recursion, CallbackInfoReturnable<Boolean> cir) {
        if (Hold.defer((ClientLevel) (Object) this, pos, state, flags)) {
            // Setting a return value cancels setBlock at HEAD; callers are told the block was set
            // although the chunk is left unchanged.
            cir.setReturnValue(true);
        }
    }

    // Server-verified block changes
    @Inject(method = "setServerVerifiedBlockState", at = @At("HEAD"), cancellable = true)
    private void profet_blocklook$hold(BlockPos pos, BlockState state, int flags, CallbackInfo ci) {
        if (Hold.defer((ClientLevel) (Object) this, pos, state, flags)) {
            // Cancelling at HEAD means the vanilla update never writes this state.
            ci.cancel();
        }
    }
}
