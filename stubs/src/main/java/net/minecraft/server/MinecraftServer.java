// Stand-in for the host game: the integrated server, in the client's process, with one level.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final List<ClientPacketListener> connections = new ArrayList<>();

    public ServerLevel overworld() { return overworld; }

    public void connect(ClientPacketListener client) { connections.add(client); }

    public void broadcast(ClientboundBlockUpdatePacket packet) {
        for (ClientPacketListener c : connections) c.send(packet);
    }

    public void tickServer(BooleanSupplier haveTime) { overworld.tick(haveTime); }
}
