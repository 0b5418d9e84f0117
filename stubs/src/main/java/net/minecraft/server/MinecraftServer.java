// Stand-in for the host game: the integrated server, in the client's process, with one level.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final List<ClientPacketListener> connections = new ArrayList<>();

    public ServerLevel overworld() { return overworld; }

    /** A client joins: its player appears at (0.5, 1, 0.5) facing south and is ready to play. */
    public void connect(ClientPacketListener client) {
        connections.add(client);
        client.setServer(this);
        ServerPlayer player = new ServerPlayer(overworld, client);
        player.moveTo(0.5, 1, 0.5, 0, 0);
        overworld.players().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection, this);
    }

    public void broadcast(ClientboundBlockUpdatePacket packet) {
        for (ClientPacketListener c : connections) c.send(packet);
    }

    public void tickServer(BooleanSupplier haveTime) { overworld.tick(haveTime); }
}
