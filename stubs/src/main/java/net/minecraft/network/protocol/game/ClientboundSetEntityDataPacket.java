// Stand-in for the host game: an entity's data that changed on the server, for the clients.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Display;

public record ClientboundSetEntityDataPacket(int id, Display.Data data) implements Packet<ClientPacketListener> {
    @Override public void handle(ClientPacketListener listener) { listener.handleSetEntityData(this); }
}
