package io.github.evmefen.vanillatimber.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The tree types loaded from `data/<ns>/timber/tree_type/*.json`, reloaded with the data packs.
 * Vanilla's logs fall back to {@link TreeType#OVERWORLD} when no file names them.
 */
public final class TreeTypes {
    /** Blocks in this tag are never felled. */
    public static final TagKey<Block> NEVER =
        TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("timber", "never"));

    /**
     * Replaced whole on each reload and never edited, so readers on other threads see the old list
     * or the new one.
     */
    private static volatile List<TreeType> data = List.of();

    private TreeTypes() {
    }

    public static final ResourceLocation ID = new ResourceLocation("vanilla_timber", "tree_types");

    public static PreparableReloadListener listener() {
        return new Listener();
    }

    /**
     * The first loaded type whose trunk tag holds this block, else {@link TreeType#OVERWORLD} for
     * vanilla logs and {@link TreeScan#LOGS}; null for {@link #NEVER} and anything else. The data
     * list is swapped whole on reload, never edited.
     */
    public static TreeType forTrunk(BlockState s) {
        // NEVER wins over every loaded type and the fallback.
        if (s.m_204336_(NEVER)) return null;
        // Types are tried in ascending id order, so the first match depends only on the file ids.
        for (TreeType t : data) if (s.m_204336_(t.trunk())) return t;
        return s.m_204336_(TreeType.OVERWORLD.trunk()) || s.m_204336_(TreeScan.LOGS)
            ? TreeType.OVERWORLD : null;
    }

    private static final class Listener extends SimpleJsonResourceReloadListener {

        Listener() {
            // Reads the json files under timber/tree_type in every namespace.
            super(new Gson(), "timber/tree_type");
        }

        protected void apply(Map<ResourceLocation, JsonElement> json,
                             ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, TreeType> types = new HashMap<>();
            // A file that fails to parse is logged and skipped; the other files still load.
            json.forEach((id, element) -> TreeType.CODEC.parse(JsonOps.INSTANCE, element)
                .resultOrPartial(error -> Timber.LOG.error("Timber: tree type {} ignored: {}", id, error))
                .ifPresent(t -> types.put(id, t)));
            List<ResourceLocation> ids = new ArrayList<>(types.keySet());
            ids.sort(null);   // sorted by id, so the first matching type does not hang on hash order
            List<TreeType> out = new ArrayList<>();
            for (ResourceLocation id : ids) out.add(types.get(id));
            // The only write, done after the list is complete.
            data = List.copyOf(out);
            Timber.LOG.info("tree types: {}", ids);
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> json,
                               ResourceManager manager, ProfilerFiller profiler) {
            apply(json, manager, profiler);
        }
    }
}
