// Stand-in for the Forge loader: a channel's message arriving.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {}

    /** Who sent the message: a player on the server, nobody (null) on the client. */
    public record Context(ServerPlayer getSender) {}
}
