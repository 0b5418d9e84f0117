// Stand-in for the host game: carries a mod's payload from the server to the client.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientPacketListener> {
    @Override public void handle(ClientPacketListener listener) { listener.handleCustomPayload(this); }
}
