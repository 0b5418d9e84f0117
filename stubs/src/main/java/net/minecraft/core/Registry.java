// Stand-in for the host game: a registry of ids and values, with its tags read from the data packs' tag files; it goes
// through its values in the order they came.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, Holder<T>> holders = new IdentityHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();
    private ResourceManager data;

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Adds a value under "minecraft:<path>"; the stand-in game's own content registers itself this way. */
    public T register(String path, T value) { return add(new ResourceLocation("minecraft", path), value); }

    /** Adds a mod's value under its key. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key.location(), value);
        return value;
    }

    public static <V, T extends V> T m_194579_(Registry<V> registry, ResourceKey<V> key, T value) { return register(registry, key, value); }

    private synchronized <V extends T> V add(ResourceLocation id, V value) {
        byId.put(id, value);
        ids.put(value, id);
        holders.put(value, new Holder.Reference<>(value, tag -> tagged(tag).contains(value)));
        return value;
    }

    @Override public Iterator<T> iterator() { return List.copyOf(byId.values()).iterator(); }

    /** The value under the id; null when there is none. */
    public T get(ResourceLocation id) { return byId.get(id); }

    public ResourceLocation getKey(T value) { return ids.get(value); }
    public ResourceLocation m_7981_(T value) { return getKey(value); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public boolean m_7804_(ResourceLocation id) { return containsKey(id); }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    public Optional<T> m_6612_(ResourceLocation id) { return getOptional(id); }

    /** The entry under the key; throws when there is none. */
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        T value = get(key.location());
        if (value == null) throw new IllegalStateException("Missing key in " + this.key.location() + ": " + key.location());
        return (Holder.Reference<T>) wrapAsHolder(value);
    }
    public Holder.Reference<T> m_246971_(ResourceKey<T> key) { return getHolderOrThrow(key); }

    public Holder<T> wrapAsHolder(T value) { return holders.get(value); }
    public Holder<T> m_263177_(T value) { return wrapAsHolder(value); }

    /** The server's data packs in use, which the tags are read from (again) from now on. */
    public synchronized void bindTags(ResourceManager data) {
        this.data = data;
        tags.clear();
    }

    /**
     * The values in a tag: every data/<ns>/tags/<registry>/<path>.json of the data packs in use (the class path's data
     * until a server binds its packs), merged in pack order ("replace": true drops what came before); "#ns:path" names
     * another tag, unknown ids are left out.
     */
    private synchronized Set<T> tagged(TagKey<T> tag) {
        Set<T> known = tags.get(tag);
        if (known != null) return known;
        tags.put(tag, Collections.emptySet()); // a tag naming itself ends here
        Set<T> out = new HashSet<>();
        if (data == null) data = new MultiPackResourceManager();
        ResourceLocation file = new ResourceLocation(tag.location().getNamespace(), "tags/" + key.location().getPath() + "/"
                + tag.location().getPath() + ".json");
        for (Resource r : data.getResourceStack(file)) {
            try (Reader in = r.openAsReader()) {
                readTag(in, out, entry -> {
                    if (entry.startsWith("#")) return tagged(TagKey.create(key, ResourceLocation.tryParse(entry.substring(1))));
                    T value = byId.get(ResourceLocation.tryParse(entry));
                    return value == null ? List.of() : List.of(value);
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        tags.put(tag, out);
        return out;
    }

    /**
     * Adds one tag file's values to out ("replace": true first drops what came before): each value, an id or {"id": ...},
     * as the lookup gives it, "#ns:path" naming another tag. Function tags are read this way too.
     */
    public static <V> void readTag(Reader in, Collection<V> out, Function<String, Collection<V>> lookup) {
        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
        if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
        for (JsonElement e : json.getAsJsonArray("values")) {
            out.addAll(lookup.apply(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString()));
        }
    }
}
