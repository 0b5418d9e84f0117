// Stand-in for the host game: which players see which chunks (every player sees the chunks within their view distance).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** View distance in chunks. */
    static final int VIEW = 10;

    private final ServerLevel level;

    ChunkMap(ServerLevel level) { this.level = level; }

    /** The players who see the chunk; with onlyOnEdge only those at the edge of their view. */
    public List<ServerPlayer> getPlayers(ChunkPos chunk, boolean onlyOnEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            int d = Math.max(Math.abs((p.getBlockX() >> 4) - chunk.x()), Math.abs((p.getBlockZ() >> 4) - chunk.z()));
            if (onlyOnEdge ? d == VIEW : d <= VIEW) out.add(p);
        }
        return out;
    }
    public List<ServerPlayer> m_183262_(ChunkPos chunk, boolean onlyOnEdge) { return getPlayers(chunk, onlyOnEdge); }
}
