// Stand-in for the host game: what one slot of the player's inventory now holds, for its client.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int slot, ItemStack item) implements Packet<ClientPacketListener> {
    @Override public void handle(ClientPacketListener listener) { listener.handleContainerSetSlot(this); }
}
