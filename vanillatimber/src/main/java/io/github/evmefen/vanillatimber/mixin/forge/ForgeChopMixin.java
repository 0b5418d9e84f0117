/*
 * Takes the block state at the start of each destroyBlock call and keeps it until that call
 * returns. Hooks.blockBroken then gets this old state, but only when destroyBlock returned true
 * and the block at that position has changed.
 */
package io.github.evmefen.vanillatimber.mixin.forge;

import io.github.evmefen.vanillatimber.server.Hooks;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports successful block breaks to {@link Hooks} together with the state
 * the block had before the break.
 */
@Mixin(ServerPlayerGameMode.class)
abstract class ForgeChopMixin {
    @Shadow protected ServerLevel f_9244_;
    @Shadow @Final protected ServerPlayer f_9245_;
    /**
     * A per-game-mode stack of pre-break states. push and poll both work on the head, so a nested
     * call takes its own entry back first.
     */
    @Unique private final ArrayDeque<BlockState> vanilla_timber$broken = new ArrayDeque<>();

    // A stack, since destroyBlock can re-enter while breaking.
    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void vanilla_timber$before(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        vanilla_timber$broken.push(f_9244_.m_8055_(pos));
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void vanilla_timber$after(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        BlockState state = vanilla_timber$broken.poll();
        // The comparison is by reference. If the same state object is still at the position,
        // nothing is reported even though destroyBlock returned true. A null from an empty stack
        // also skips the report.
        if (state != null && cir.getReturnValueZ() && f_9244_.m_8055_(pos) != state) {
            Hooks.blockBroken(f_9244_, f_9245_, pos, state);
        }
    }
}
