// Stand-in for the host game: which way a connection's packets go.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND
}
