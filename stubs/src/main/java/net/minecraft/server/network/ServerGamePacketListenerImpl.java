// Stand-in for the host game: the server end of a player's connection; packets go to the client in the same process,
// and what the client sends is handled here.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

public class ServerGamePacketListenerImpl implements PacketSender {
    private final ClientPacketListener client;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ClientPacketListener client, ServerPlayer player) {
        this.client = client;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    public void send(Packet<ClientPacketListener> packet) { client.send(packet); }

    /** The player right-clicked a block: its game mode uses it, and a success swings the arm for all to see, the
     *  player too. */
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        InteractionHand hand = packet.getHand();
        InteractionResult r = player.gameMode.useItemOn(player, player.serverLevel(), player.getItemInHand(hand), hand, packet.getHitResult());
        if (r == InteractionResult.SUCCESS) player.swing(hand, true);
    }
}
