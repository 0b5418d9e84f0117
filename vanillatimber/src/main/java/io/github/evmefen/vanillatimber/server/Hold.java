package io.github.evmefen.vanillatimber.server;

import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/** Chunk tickets that keep the area around a falling tree loaded. Holds are counted per chunk
 *  and radius, so any number of live trees can share one ticket. */
public final class Hold {

    /**
     * Packed chunk plus radius. The same chunk held at two radii counts as two separate tickets.
     */
    private record Key(long chunk, int radius) {
    }

    private static TicketType<ChunkPos> type;

    /** How many live trees hold each chunk at each radius: an entry exists exactly while a
     *  ticket is registered. */
    private static final Map<ServerLevel, Map<Key, Integer>> HELD = new IdentityHashMap<>();

    private Hold() {
    }

    public static void register() {
        // Must run before any add or release, since both pass this type.
        type = TicketType.m_9462_("vanilla_timber:fall", Comparator.comparingLong(ChunkPos::m_45588_));
    }

    /** Ticket radius for a tree of the given height, capped at 12. */
    static int radius(int treeHeight) {
        // Height 40 gives 4, height 15 gives 2, and height 160 or more hits the cap of 12.
        return Math.min(12, treeHeight / 16 + 2);
    }

    static void add(ServerLevel level, ChunkPos chunk, int radius) {
        Map<Key, Integer> held = HELD.computeIfAbsent(level, l -> new HashMap<>());
        // Only the first hold for a key registers a ticket. Later holds just raise the count.
        if (held.merge(new Key(chunk.m_45588_(), radius), 1, Integer::sum) == 1) {
            level.m_7726_().m_8387_(type, chunk, radius, chunk);
        }
    }

    /** Drops one hold; the ticket goes with the last one. A missing hold is ignored. */
    static void release(ServerLevel level, ChunkPos chunk, int radius) {
        Map<Key, Integer> held = HELD.get(level);
        if (held == null) {
            return;
        }
        Key k = new Key(chunk.m_45588_(), radius);
        Integer n = held.get(k);
        if (n == null) {
            return;
        }
        if (n > 1) {
            held.put(k, n - 1);
        } else {
            held.remove(k);
            // Removal must use the same chunk and radius as add, or the count and the ticket drift
            // apart.
            level.m_7726_().m_8438_(type, chunk, radius, chunk);
        }
    }

    /**
     * Counts distinct chunk and radius tickets, not trees.
     */
    static int count(ServerLevel level) {
        Map<Key, Integer> held = HELD.get(level);
        return held == null ? 0 : held.size();
    }

    /**
     * Forgets the counts only. No ticket is removed here.
     */
    static void clear() {
        HELD.clear();
    }
}
