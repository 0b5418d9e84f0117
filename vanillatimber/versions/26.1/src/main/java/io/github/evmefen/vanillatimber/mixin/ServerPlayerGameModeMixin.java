/*
 * Pushes the block state found at the position when the server-side game mode begins destroying a
 * block, then pops it when the method returns. The old state goes to Hooks.blockBroken only if the
 * call returned true and the block at that position is no longer that same state. A nested
 * destroyBlock call pops its own entry first, because push and poll both work on the head of the
 * deque.
 */
package io.github.evmefen.vanillatimber.mixin;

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
 * Reports each block a player actually destroys to {@code Hooks#blockBroken}, together with the
 * state it had before the break. The states are stacked so nested calls stay paired.
 */
@Mixin(ServerPlayerGameMode.class)
abstract class ServerPlayerGameModeMixin {

    /**
     * Shadowed so the mixin reads the same level the game mode destroys blocks in.
     */
    @Shadow
    protected ServerLevel level;

    @Shadow
    @Final
    protected ServerPlayer player;

    /**
     * Per game mode instance, so each player has its own stack of pending states.
     */
    @Unique
    private final ArrayDeque<BlockState> vanilla_timber$broken = new ArrayDeque<>();

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void vanilla_timber$before(final BlockPos pos,
            final CallbackInfoReturnable<Boolean> cir) {
        vanilla_timber$broken.push(level.getBlockState(pos));
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void vanilla_timber$after(final BlockPos pos, final CallbackInfoReturnable<Boolean> cir) {
        // Null only when the deque is empty.
        final BlockState state = vanilla_timber$broken.poll();
        // BlockState values are shared instances, so reference inequality means the block really
        // changed, and a break that left the block in place is not reported.
        if (state != null && cir.getReturnValueZ() && level.getBlockState(pos) != state) {
            Hooks.blockBroken(level, player, pos, state);
        }
    }
}
