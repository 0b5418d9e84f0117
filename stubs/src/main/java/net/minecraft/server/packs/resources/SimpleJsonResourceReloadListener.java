// Stand-in for the host game: a reload listener that reads every json file of one data folder.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /** Receives each file's json by its id, "ns:name" for data/ns/<directory>/name.json. */
    protected abstract void apply(Map<ResourceLocation, JsonElement> json, ResourceManager manager, ProfilerFiller profiler);

    protected void m_5787_(Map<ResourceLocation, JsonElement> json, ResourceManager manager, ProfilerFiller profiler) {
        apply(json, manager, profiler);
    }

    @Override
    public CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                          ProfilerFiller applyProfiler, Executor background, Executor game) {
        return CompletableFuture.supplyAsync(() -> prepare(manager), background).thenCompose(barrier::wait)
                .thenAcceptAsync(json -> apply(json, manager, applyProfiler), game);
    }

    private Map<ResourceLocation, JsonElement> prepare(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> out = new HashMap<>();
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            String path = id.getPath();
            // Here a file that can't be read or parsed fails the whole reload; the game logs such
            // a file and goes on without it.
            try (Reader in = resource.openAsReader()) {
                out.put(new ResourceLocation(id.getNamespace(), path.substring(directory.length() + 1, path.length() - 5)),
                        gson.fromJson(in, JsonElement.class));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return out;
    }
}
