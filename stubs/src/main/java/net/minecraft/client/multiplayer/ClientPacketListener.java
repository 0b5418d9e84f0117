// Stand-in for the host game: the client end of the in-process connection. Packets from the server wait for the
// client's next tick, as they wait for the main thread in the game, and what the client sends waits for the
// server's; with -Dstandin.ping=MS (a round trip, default 0) each way takes half of it more, in whole ticks.
package net.minecraft.client.multiplayer;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;

public class ClientPacketListener {
    private record Delayed(long due, Packet<ClientPacketListener> packet) {}

    private final Minecraft minecraft;
    private final Queue<Delayed> received = new ArrayDeque<>();
    private final PlayerInfo info = new PlayerInfo(Integer.getInteger("standin.ping", 0));
    /** Ticks each way takes beyond the next tick. */
    private final int lag = Math.round(info.getLatency() / 100f);
    private long ticks;
    private MinecraftServer server;
    /** The server's end of this connection, from the login on. */
    private ServerGamePacketListenerImpl serverEnd;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    public void send(Packet<ClientPacketListener> packet) { received.add(new Delayed(ticks + lag, packet)); }

    /** Sends a packet to the server, which handles it on one of its ticks. */
    public void sendToServer(Packet<ServerGamePacketListenerImpl> packet) { server.execute(lag, () -> packet.handle(serverEnd)); }

    /** The integrated server this client is connected to. */
    public MinecraftServer getServer() { return server; }
    public void setServer(MinecraftServer server) { this.server = server; }

    /** The player joined: the server's end of the connection. */
    public void handleLogin(ServerGamePacketListenerImpl serverEnd) { this.serverEnd = serverEnd; }

    /** The client's own player for a level, with the id, place and game mode the login gave; none before a login. */
    public LocalPlayer spawn(ClientLevel level) {
        if (serverEnd == null) return null;
        ServerPlayer joined = serverEnd.getPlayer();
        LocalPlayer player = new LocalPlayer(minecraft, level);
        player.setId(joined.getId());
        player.moveTo(joined.getX(), joined.getY(), joined.getZ(), joined.getYRot(), joined.getXRot());
        minecraft.gameMode.localPlayerMode = joined.gameMode.getGameModeForPlayer();
        return player;
    }

    /** What the client knows of a player in the game: only its own. */
    public PlayerInfo getPlayerInfo(UUID id) {
        return minecraft.player != null && minecraft.player.getUUID().equals(id) ? info : null;
    }

    public void tick() {
        ticks++;
        while (!received.isEmpty() && received.peek().due() < ticks) received.poll().packet().handle(this);
    }

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) { ClientPlayNetworking.receive(minecraft, packet.payload()); }

    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setServerVerifiedBlockState(packet.getPos(), packet.getBlockState(), 19);
    }

    /** An arm's swing: the stand-in client knows no entity but its own player. */
    public void handleAnimate(ClientboundAnimatePacket packet) {
        if (minecraft.player == null || minecraft.player.getId() != packet.getId()) return;
        minecraft.player.swing(packet.getAction() == ClientboundAnimatePacket.SWING_OFF_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, false);
    }
}
