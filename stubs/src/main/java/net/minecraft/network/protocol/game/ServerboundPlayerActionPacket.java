// Stand-in for the host game: the client's mining of a block, on its way to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) implements Packet<ServerGamePacketListenerImpl> {
    public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK }

    @Override public void handle(ServerGamePacketListenerImpl listener) { listener.handlePlayerAction(this); }
}
