// Stand-in for the host game: the server tells the client a cell's new state.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundBlockUpdatePacket(BlockPos getPos, BlockState getBlockState) implements Packet<ClientPacketListener> {
    @Override public void handle(ClientPacketListener listener) { listener.handleBlockUpdate(this); }
}
