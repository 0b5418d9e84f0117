// Stand-in for the host game: the connection under a player's packet listener; it knows the mod channels the other
// end said it can receive. A connection made for a flow writes what it sends into its netty channel.
package net.minecraft.network;

import io.netty.channel.Channel;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;

public class Connection {
    public final Set<ResourceLocation> remoteChannels = new HashSet<>();
    private Channel channel;

    public Connection() {}

    public Connection(PacketFlow receiving) {}

    /** A connection over that channel. */
    public Connection(Channel channel) { this.channel = channel; }

    /** Writes the packet into the channel, when it has one. */
    public void send(Packet<?> packet) {
        if (channel != null) channel.writeAndFlush(packet);
    }
}
