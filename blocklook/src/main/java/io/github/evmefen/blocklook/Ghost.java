package io.github.evmefen.blocklook;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Ghosted cells: positions left out of the game's own mesh. Adding ghosts is
 * not supported in this build ({@link #SUPPORTED}).
 *
 * <p>A thread may scope {@link #has} to a set of cells with {@link #only}.
 */
public final class Ghost {
    public static final boolean SUPPORTED = false;

    private static final Set<Long> ALL = ConcurrentHashMap.newKeySet();
    /** This thread's cell set, if any. */
    private static final ThreadLocal<LongSet> ONLY = new ThreadLocal<>();
    /** Live count used as a fast path in {@link #has}. */
    private static volatile int live;

    private Ghost() {}

    public static boolean has(BlockPos at) {
        // live is raised by each thread that takes a scope, so with it at 0 neither set is
        // consulted.
        if (live == 0) return false;
        LongSet only = ONLY.get();
        // A scoped set replaces ALL entirely; the two are never merged.
        return only != null ? only.contains(at.asLong()) : ALL.contains(at.asLong());
    }
    /** True while a ghost sits at {@code at}. */
    static boolean ghosted(BlockPos at) { return at != null && ALL.contains(at.asLong()); }

    /**
     * Scope {@link #has} to exactly these cells on this thread, {@code null} to
     * lift it.
     */
    static void only(LongSet ghosts) {
        synchronized (Ghost.class) {
            // Counted only when a thread goes from no scope to a scope; swapping one set for
            // another leaves live unchanged.
            if (ghosts != null && ONLY.get() == null) live++;
            if (ghosts == null && ONLY.get() != null) live--;
            // remove() drops the thread-local entry instead of storing null.
            if (ghosts == null) ONLY.remove(); else ONLY.set(ghosts);
        }
    }

    /** Not supported: always false. */
    static boolean add(ClientLevel level, BlockPos at) {
        return false;
    }

    /** Not supported: does nothing. */
    static void remove(ClientLevel level, BlockPos at) {}

    /** Drops every ghost and lowers the live count by as many. */
    static void clear() {
        // Held under the same lock as only(), so updates to live do not interleave.
        synchronized (Ghost.class) { live -= ALL.size(); ALL.clear(); }
    }

    private static void dirty(ClientLevel level, BlockPos at) {}

}
