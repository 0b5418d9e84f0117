// Stand-in for the host game: one kind of light, written into the updating map and published as a copy.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;

public class LayerLightSectionStorage<M extends DataLayerStorageMap<M>> implements LayerLightEventListener {
    private final LightLayer layer;
    protected final LightChunkGetter chunkSource;
    protected volatile M visibleSectionData;
    protected final M updatingSectionData;

    protected LayerLightSectionStorage(LightLayer layer, LightChunkGetter chunkSource, M data) {
        this.layer = layer;
        this.chunkSource = chunkSource;
        this.updatingSectionData = data;
        this.visibleSectionData = data.copy();
    }

    /** Publishes a copy of the updating map to readers. */
    protected void swapSectionMap() {
        M copy = this.updatingSectionData.copy();
        copy.disableCache();
        this.visibleSectionData = copy;
    }

    public DataLayer getDataLayerData(SectionPos pos) { return visibleSectionData.getLayer(pos.asLong()); }

    public int getLightValue(BlockPos pos) {
        DataLayer data = visibleSectionData.getLayer(SectionPos.asLong(pos));
        return data == null ? 0 : data.get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Writes a section computed by the engine; tells the chunk source when its light changed. */
    void update(long section, DataLayer computed) {
        if (computed.same(updatingSectionData.getLayer(section))) return;
        updatingSectionData.setLayer(section, computed);
        chunkSource.onLightUpdate(layer, SectionPos.of(section));
    }

    static final class Sections extends DataLayerStorageMap<Sections> {
        Sections(Long2ObjectOpenHashMap<DataLayer> map) { super(map); }

        @Override public Sections copy() { return new Sections(map.clone()); }
    }

    /** Where the light readers see is below what the engine computed (a mod holds it lower): how many cells, and the
     *  lowest against the engine's there; null where it is not. */
    public String heldLower() {
        int cells = 0, low = 16, was = 0;
        for (Long2ObjectMap.Entry<DataLayer> e : updatingSectionData.map.long2ObjectEntrySet()) {
            DataLayer seen = visibleSectionData.getLayer(e.getLongKey());
            if (seen == null || seen == e.getValue()) continue;
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                int v = seen.get(x, y, z), engine = e.getValue().get(x, y, z);
                if (v >= engine) continue;
                cells++;
                if (v < low) { low = v; was = engine; }
            }
        }
        return cells == 0 ? null : cells + " cells held lower, down to " + low + " where the engine has " + was;
    }
}
