// Stand-in for the host game: a status effect the server gave a player, for its client.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffectInstance;

public record ClientboundUpdateMobEffectPacket(MobEffectInstance effect) implements Packet<ClientPacketListener> {
    @Override public void handle(ClientPacketListener listener) { listener.handleUpdateMobEffect(this); }
}
