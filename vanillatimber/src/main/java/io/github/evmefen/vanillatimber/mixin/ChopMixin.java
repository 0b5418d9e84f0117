/*
 * Forwards four points of ServerPlayerGameMode to Chops, passing the game mode's player and level.
 * At the start of destroyBlock, Chops.intercept can cancel the break. handleBlockBreakAction and
 * tick are each bracketed: an In call at the start and an Out call at return, so Chops sees each
 * action or tick as a matched pair.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.server.Chops;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes block breaks, break actions and the game-mode tick through
 * {@link Chops}; an intercepted break is cancelled.
 */
@Mixin(ServerPlayerGameMode.class)
abstract class ChopMixin {
    /**
     * The shadowed level and player of this game mode. Every hook below passes them on to Chops.
     */
    @Shadow protected ServerLevel f_9244_;
    @Shadow @Final protected ServerPlayer f_9245_;

    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void vanilla_timber$chop(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels the rest of destroyBlock, so the vanilla break does not
        // run and the caller sees false.
        if (Chops.intercept(f_9245_, f_9244_, pos)) cir.setReturnValue(false);
    }

    @Inject(method = "handleBlockBreakAction", at = @At("HEAD"))
    private void vanilla_timber$actionIn(BlockPos p, ServerboundPlayerActionPacket.Action a,
            Direction d, int maxY, int seq, CallbackInfo ci) {
        Chops.actionIn(f_9245_, f_9244_, p, a);
    }

    @Inject(method = "handleBlockBreakAction", at = @At("RETURN"))
    private void vanilla_timber$actionOut(BlockPos p, ServerboundPlayerActionPacket.Action a,
            Direction d, int maxY, int seq, CallbackInfo ci) {
        // Takes no arguments, so anything actionIn set up has to be kept inside Chops until this
        // call.
        Chops.actionOut();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void vanilla_timber$tickIn(CallbackInfo ci) {
        Chops.tickIn(f_9245_);
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void vanilla_timber$tickOut(CallbackInfo ci) {
        Chops.tickOut();
    }
}
