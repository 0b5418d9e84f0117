// Stand-in for the host game: what the client knows of a player in the game, here its ping.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
    private final int latency;

    public PlayerInfo(int latency) { this.latency = latency; }

    /** The round trip to the server, in milliseconds. */
    public int getLatency() { return latency; }
}
