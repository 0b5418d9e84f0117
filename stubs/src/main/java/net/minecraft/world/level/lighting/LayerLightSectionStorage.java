// Stand-in for the host game: one kind of light, written into the updating map and published as a copy.
package net.minecraft.world.level.lighting;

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
}
