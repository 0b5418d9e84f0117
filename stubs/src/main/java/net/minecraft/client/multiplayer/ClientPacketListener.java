// Stand-in for the host game: the client end of the in-process connection; packets wait for the next
// client tick, as they wait for the main thread in the game.
package net.minecraft.client.multiplayer;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Queue<ClientboundBlockUpdatePacket> received = new ArrayDeque<>();

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    public void send(ClientboundBlockUpdatePacket packet) { received.add(packet); }

    public void tick() {
        for (ClientboundBlockUpdatePacket p; (p = received.poll()) != null; ) p.handle(this);
    }

    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setServerVerifiedBlockState(packet.getPos(), packet.getBlockState(), 19);
    }
}
