// Stand-in for the host game: computes sky light (open to the sky or not) and block light (spread from
// emitters, one less per step, stopped by occluding blocks) over the loaded chunks.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;

public class LevelLightEngine {
    private final Level level;
    private final LayerLightSectionStorage<?> sky, block;
    private boolean pending = true;

    public LevelLightEngine(LightChunkGetter chunkSource, Level level) {
        this.level = level;
        this.sky = new LayerLightSectionStorage<>(LightLayer.SKY, chunkSource, new LayerLightSectionStorage.Sections(new Long2ObjectOpenHashMap<>()));
        this.block = new LayerLightSectionStorage<>(LightLayer.BLOCK, chunkSource, new LayerLightSectionStorage.Sections(new Long2ObjectOpenHashMap<>()));
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) { return layer == LightLayer.SKY ? sky : block; }

    /** See {@link LayerLightSectionStorage#heldLower}. */
    public String heldLower(LightLayer layer) { return (layer == LightLayer.SKY ? sky : block).heldLower(); }

    /**
     * Ignores the position and marks every loaded section for recomputing, while the game queues
     * just that block for an incremental update.
     */
    public void checkBlock(BlockPos pos) { pending = true; }

    /** Recomputes the light of every loaded section after a change, then publishes both layers. */
    public void runLightUpdates() {
        if (!pending) return;
        pending = false;
        int minY = level.getMinBuildHeight(), maxY = level.getMaxBuildHeight();
        Long2ObjectOpenHashMap<DataLayer> skyOut = new Long2ObjectOpenHashMap<>(), blockOut = new Long2ObjectOpenHashMap<>();
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (long chunk : level.chunkKeys()) {
            int cx = (int) (chunk >> 32), cz = (int) chunk;
            for (int sy = minY >> 4; sy < maxY >> 4; sy++) {
                skyOut.put(SectionPos.asLong(cx, sy, cz), new DataLayer());
                blockOut.put(SectionPos.asLong(cx, sy, cz), new DataLayer());
            }
            for (int x = cx << 4; x < (cx << 4) + 16; x++)
                for (int z = cz << 4; z < (cz << 4) + 16; z++) {
                    boolean open = true;
                    for (int y = maxY - 1; y >= minY; y--) {
                        BlockState state = level.getBlockState(p.set(x, y, z));
                        if (state.canOcclude()) open = false;
                        // Sky light here is 15 straight down to the first occluding block and 0
                        // below it; the game also spreads sky light sideways and dims it through
                        // light-filtering blocks.
                        if (open) put(skyOut, x, y, z, 15);
                        int emission = state.getLightEmission();
                        if (emission > 0) {
                            put(blockOut, x, y, z, emission);
                            queue.enqueue(BlockPos.asLong(x, y, z));
                        }
                    }
                }
        }
        while (!queue.isEmpty()) {
            long at = queue.dequeueLong();
            int x = BlockPos.getX(at), y = BlockPos.getY(at), z = BlockPos.getZ(at);
            int next = get(blockOut, x, y, z) - 1;
            if (next <= 0) continue;
            for (Direction d : Direction.values()) {
                int nx = x + d.getStepX(), ny = y + d.getStepY(), nz = z + d.getStepZ();
                DataLayer target = blockOut.get(SectionPos.asLong(nx >> 4, ny >> 4, nz >> 4));
                // Only occluding blocks stop block light here; the game also subtracts each
                // block's own light dampening.
                if (target == null || level.getBlockState(p.set(nx, ny, nz)).canOcclude()) continue;
                if (target.get(nx & 15, ny & 15, nz & 15) >= next) continue;
                target.set(nx & 15, ny & 15, nz & 15, next);
                queue.enqueue(BlockPos.asLong(nx, ny, nz));
            }
        }
        skyOut.forEach(sky::update);
        blockOut.forEach(block::update);
        sky.swapSectionMap();
        block.swapSectionMap();
    }

    private static void put(Long2ObjectOpenHashMap<DataLayer> out, int x, int y, int z, int v) {
        out.get(SectionPos.asLong(x >> 4, y >> 4, z >> 4)).set(x & 15, y & 15, z & 15, v);
    }

    private static int get(Long2ObjectOpenHashMap<DataLayer> out, int x, int y, int z) {
        return out.get(SectionPos.asLong(x >> 4, y >> 4, z >> 4)).get(x & 15, y & 15, z & 15);
    }
}
