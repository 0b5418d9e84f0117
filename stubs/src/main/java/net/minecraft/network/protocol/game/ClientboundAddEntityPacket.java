// Stand-in for the host game: an entity the server added, with its data, for the clients to show.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Display;

public record ClientboundAddEntityPacket(int id, Display.Data data) implements Packet<ClientPacketListener> {
    @Override public void handle(ClientPacketListener listener) { listener.handleAddEntity(this); }
}
