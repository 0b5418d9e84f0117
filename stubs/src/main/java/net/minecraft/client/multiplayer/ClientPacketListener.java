// Stand-in for the host game: the client end of the in-process connection; packets wait for the next
// client tick, as they wait for the main thread in the game.
package net.minecraft.client.multiplayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import standin.LoaderEvents;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Queue<Packet<ClientPacketListener>> received = new ArrayDeque<>();
    private MinecraftServer server;
    private ServerGamePacketListenerImpl serverListener;
    /** The mods' payloads and the sounds this client received, in order. */
    public final List<CustomPacketPayload> payloads = new ArrayList<>();
    public final List<ClientboundSoundPacket> sounds = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    public void send(Packet<ClientPacketListener> packet) { received.add(packet); }

    /** The integrated server this client is connected to. */
    public MinecraftServer getServer() { return server; }
    public void setServer(MinecraftServer server) { this.server = server; }

    /** The server's end of this connection. */
    public void setServerListener(ServerGamePacketListenerImpl listener) { serverListener = listener; }

    /** Sends a packet to the server; null when not connected. */
    public void sendToServer(Packet<ServerGamePacketListenerImpl> packet) {
        if (serverListener != null) serverListener.receive(packet);
    }

    public void tick() {
        for (Packet<ClientPacketListener> p; (p = received.poll()) != null; ) p.handle(this);
    }

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        payloads.add(packet.payload());
        LoaderEvents.payloadToClient(minecraft, packet.payload());
    }

    public void handleSoundEvent(ClientboundSoundPacket packet) { sounds.add(packet); }

    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setServerVerifiedBlockState(packet.getPos(), packet.getBlockState(), 19);
    }
}
