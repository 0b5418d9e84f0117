// Stand-in for the host game: a level's saved data by name; read from the world's store on first use and written
// back to it when saved.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** The world's store for this level: each saved data's tag by name. */
    private final Map<String, CompoundTag> store;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Map<String, CompoundTag> store, HolderLookup.Provider registries) {
        this.store = store;
        this.registries = registries;
    }

    /** The data under this name: the one in use, else read from the store, else made empty. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> store.containsKey(n) ? load.apply(store.get(n).copy()) : create.get());
    }
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return computeIfAbsent(load, create, name);
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return computeIfAbsent(tag -> factory.deserializer().apply(tag, registries), factory.constructor(), name);
    }

    /** Writes every changed data into the world's store. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            store.put(name, data.save(new CompoundTag(), registries));
            data.setDirty(false);
        });
    }
}
