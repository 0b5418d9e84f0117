// Stand-in for the host game: the server a single-player game runs inside the client's process.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer() {}

    /** A server on a world kept before. */
    public IntegratedServer(WorldData world) { super(world); }
}
