// Stand-in for the host game: the server end of a player's connection; packets go to the client in the same process,
// and what the client sends is handled here.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

import standin.LoaderEvents;

public class ServerGamePacketListenerImpl implements PacketSender {
    private final ClientPacketListener client;
    private final ServerPlayer player;
    public final Connection connection;
    public final Connection f_9742_;
    private final Queue<Packet<ServerGamePacketListenerImpl>> received = new ArrayDeque<>();

    public ServerGamePacketListenerImpl(ClientPacketListener client, ServerPlayer player) {
        this.client = client;
        this.player = player;
        connection = f_9742_ = new Connection();
        client.setServerListener(this);
    }

    /** The server end of a connection that has no client in this process: what is sent goes into the connection. */
    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.client = null;
        this.player = player;
        this.connection = f_9742_ = connection;
    }

    public ServerPlayer getPlayer() { return player; }

    public void send(Packet<ClientPacketListener> packet) {
        if (client != null) client.send(packet);
        else connection.send(packet);
    }
    public void m_9829_(Packet<ClientPacketListener> packet) { send(packet); }

    /** A packet from the client; it waits for the server's next tick. */
    public void receive(Packet<ServerGamePacketListenerImpl> packet) { received.add(packet); }

    public void tick() {
        for (Packet<ServerGamePacketListenerImpl> p; (p = received.poll()) != null; ) p.handle(this);
    }

    /** The player's command runs through the server's commands, as the player. */
    public void handleChatCommand(ServerboundChatCommandPacket packet) {
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), packet.command());
    }

    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) { LoaderEvents.payloadToServer(player, packet.payload()); }

    /** The client starts, stops or gives up mining a block. */
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        player.gameMode.handleBlockBreakAction(packet.pos(), packet.action(), packet.direction(), player.level().getMaxBuildHeight(), 0);
    }

    /** Whether the client said it can receive payloads of this type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return connection.remoteChannels.contains(type.id()); }

    /** The player right-clicked a block: its game mode uses it, and a success swings the arm for all to see, the
     *  player too. */
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        InteractionHand hand = packet.getHand();
        InteractionResult r = player.gameMode.useItemOn(player, player.serverLevel(), player.getItemInHand(hand), hand, packet.getHitResult());
        if (r == InteractionResult.SUCCESS) player.swing(hand, true);
    }
}
