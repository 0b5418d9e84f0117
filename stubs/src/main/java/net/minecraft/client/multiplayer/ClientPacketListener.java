// Stand-in for the host game: the client end of the in-process connection; packets wait for the next
// client tick, as they wait for the main thread in the game.
package net.minecraft.client.multiplayer;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Queue<Packet<ClientPacketListener>> received = new ArrayDeque<>();
    private MinecraftServer server;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    public void send(Packet<ClientPacketListener> packet) { received.add(packet); }

    /** The integrated server this client is connected to. */
    public MinecraftServer getServer() { return server; }
    public void setServer(MinecraftServer server) { this.server = server; }

    public void tick() {
        for (Packet<ClientPacketListener> p; (p = received.poll()) != null; ) p.handle(this);
    }

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) { ClientPlayNetworking.receive(minecraft, packet.payload()); }

    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setServerVerifiedBlockState(packet.getPos(), packet.getBlockState(), 19);
    }
}
