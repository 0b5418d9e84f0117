// Stand-in for the host game: the server level's chunks, with the tickets that keep regions of them loaded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    public final ChunkMap f_8325_;
    /** The region tickets held: type, chunk, radius and value. */
    public final List<Ticket> tickets = new ArrayList<>();

    public record Ticket(TicketType<?> type, ChunkPos chunk, int radius, Object value) {}

    ServerChunkCache(ServerLevel level) { chunkMap = f_8325_ = new ChunkMap(level); }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos chunk, int radius, T value) { tickets.add(new Ticket(type, chunk, radius, value)); }
    public <T> void m_8387_(TicketType<T> type, ChunkPos chunk, int radius, T value) { addRegionTicket(type, chunk, radius, value); }

    /** The player's view follows it to where it is; the stand-in's players see every chunk, so nothing changes. */
    public void move(ServerPlayer player) {}
    public void m_8385_(ServerPlayer player) { move(player); }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos chunk, int radius, T value) { tickets.remove(new Ticket(type, chunk, radius, value)); }
    public <T> void m_8438_(TicketType<T> type, ChunkPos chunk, int radius, T value) { removeRegionTicket(type, chunk, radius, value); }
}
