// Stand-in for the host game: entities the server removed, for the clients.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(List<Integer> ids) implements Packet<ClientPacketListener> {
    @Override public void handle(ClientPacketListener listener) { listener.handleRemoveEntities(this); }
}
