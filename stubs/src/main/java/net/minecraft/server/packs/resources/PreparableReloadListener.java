// Stand-in for the host game: a part of the game that reloads from the data packs.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Prepares on the background executor, waits at the barrier for the other listeners, applies on the game's. */
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                   ProfilerFiller applyProfiler, Executor background, Executor game);

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T prepared);
    }
}
