// Stand-in for the host game: section light layers by packed section position, with a last-lookup cache.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.chunk.DataLayer;

public abstract class DataLayerStorageMap<M extends DataLayerStorageMap<M>> {
    protected final Long2ObjectOpenHashMap<DataLayer> map;
    private boolean cacheEnabled = true;
    private long lastKey = Long.MIN_VALUE;
    private DataLayer lastLayer;

    protected DataLayerStorageMap(Long2ObjectOpenHashMap<DataLayer> map) { this.map = map; }

    public abstract M copy();
    public M m_5972_() { return copy(); }

    public void disableCache() {
        cacheEnabled = false;
        lastKey = Long.MIN_VALUE;
        lastLayer = null;
    }
    public void m_75534_() { disableCache(); }

    public DataLayer getLayer(long section) {
        // This stub remembers only the last lookup, while the game's map caches its two most
        // recent sections.
        if (cacheEnabled && section == lastKey) return lastLayer;
        DataLayer layer = map.get(section);
        if (cacheEnabled) {
            lastKey = section;
            lastLayer = layer;
        }
        return layer;
    }
    public DataLayer m_75532_(long section) { return getLayer(section); }

    public void setLayer(long section, DataLayer layer) {
        map.put(section, layer);
        if (section == lastKey) lastLayer = layer;
    }
    public void m_75526_(long section, DataLayer layer) { setLayer(section, layer); }

    public DataLayer removeLayer(long section) {
        if (section == lastKey) lastLayer = null;
        return map.remove(section);
    }

    public DataLayer m_75535_(long section) { return removeLayer(section); }
}
