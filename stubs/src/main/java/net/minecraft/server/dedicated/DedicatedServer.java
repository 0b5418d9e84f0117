// Stand-in for the host game: a server of its own, with no client in its process; its players join over connections.
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    @Override public boolean isDedicatedServer() { return true; }
}
