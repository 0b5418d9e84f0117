// Stand-in for the host game: the server end of a player's connection; packets go to the client in the same process.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketSender {
    private final ClientPacketListener client;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ClientPacketListener client, ServerPlayer player) {
        this.client = client;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    public void send(Packet<ClientPacketListener> packet) { client.send(packet); }
}
