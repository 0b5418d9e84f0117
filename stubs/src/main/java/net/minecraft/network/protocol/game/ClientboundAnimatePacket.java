// Stand-in for the host game: the server shows an entity's animation, such as the swing of an arm, to the clients.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public record ClientboundAnimatePacket(int getId, int getAction) implements Packet<ClientPacketListener> {
    public static final int SWING_MAIN_HAND = 0;
    public static final int SWING_OFF_HAND = 3;

    @Override public void handle(ClientPacketListener listener) { listener.handleAnimate(this); }
}
