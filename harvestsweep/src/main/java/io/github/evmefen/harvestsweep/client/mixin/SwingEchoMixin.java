/*
 * Intercepts the client's handling of entity animation packets and drops a main-hand or off-hand
 * swing whenever Sweeper.swallowEcho accepts the packet's entity id, so the game's own swing
 * handling never sees it.
 */
package io.github.evmefen.harvestsweep.client.mixin;

import io.github.evmefen.harvestsweep.client.anim.Sweeper;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The server echoes the player's swing back; while the predicted sweep runs, that echo would restart the arm. */
@Mixin(ClientPacketListener.class)
public abstract class SwingEchoMixin {
    @Inject(method = "handleAnimate", at = @At("HEAD"), cancellable = true)
    private void harvestsweep$swallowEcho(ClientboundAnimatePacket packet, CallbackInfo ci) {
        boolean swing = packet.getAction() == ClientboundAnimatePacket.SWING_MAIN_HAND
                || packet.getAction() == ClientboundAnimatePacket.SWING_OFF_HAND;
        // Any other animation action always reaches the game; only swings are offered to Sweeper,
        // which decides by entity id.
        if (swing && Sweeper.swallowEcho(packet.getId())) ci.cancel();
    }
}
