// Stand-in for the host game: a player on the server (only the type is asked for so far).
package net.minecraft.server.level;

public class ServerPlayer {
}
