package io.github.evmefen.blocklook;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.DataLayerStorageMap;
import net.minecraft.core.SectionPos;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Keeps section light at its earlier values for a while: sections around a changed block are
 * snapshotted as candidates, candidates become pins when a copy rests on them, and pins are
 * published over the live light until they fade out over {@link #FADE} ticks.
 */
public final class LightHold {
    /**
     * Read once at class load. Only the exact value "false" disables light holding.
     */
    public static final boolean ENABLED = !"false".equals(System.getProperty("profet_blocklook.lighthold"));
    /** Ticks a pin takes to fade to the live light. */
    private static final int FADE = 10;
    /** Hard ceiling so a wedged cell cannot hold light forever. */
    private static final int MAX = 400;
    /**
     * Ticks a candidate stays fresh enough to be pinned or to block a new snapshot.
     */
    private static final int KEEP = 14;

    /**
     * Storage of one light layer. publish takes the sections to restore and returns the sections
     * it changed. live returns the current data of a section.
     */
    public interface Storage {
        LongOpenHashSet profet_blocklook$publish(LongOpenHashSet restore);
        DataLayer profet_blocklook$live(long node);
    }

    private static final class Cand {
        final long tick;
        /**
         * One of the two layers may be null, never both.
         */
        final DataLayer sky, block;
        Cand(long tick, DataLayer sky, DataLayer block) { this.tick = tick; this.sky = sky; this.block = block; }
    }

    private static final class Pin {
        final DataLayer sky, block;
        /**
         * What apply writes: the held values until fading starts, then blends towards the live
         * light.
         */
        DataLayer curSky, curBlock;
        final long added;
        /**
         * Negative while not fading.
         */
        long last, fadeStart = -1;
        Pin(DataLayer sky, DataLayer block, long tick) {
            this.sky = sky; this.block = block;
            curSky = sky; curBlock = block;
            added = tick; last = tick;
        }
    }

    private static final Long2ObjectOpenHashMap<Cand> CANDS = new Long2ObjectOpenHashMap<>();
    private static final Long2ObjectOpenHashMap<Pin> PINS = new Long2ObjectOpenHashMap<>();
    private static Storage skyStorage;
    private static Storage blockStorage;

    private LightHold() {}

    public static void register(LightLayer layer, Storage storage) {
        // Any layer other than sky light is taken as block light.
        if (layer == LightLayer.SKY) skyStorage = storage;
        else blockStorage = storage;
    }

    static void clear() {
        CANDS.clear();
        PINS.clear();
    }

    /** Snapshots the light of the sections around the given one, unless a fresh snapshot exists. */
    static void candidate(ClientLevel level, long section, long tick) {
        if (!ENABLED) return;
        for (int dx = -1; dx <= 1; ++dx)
            for (int dy = -1; dy <= 1; ++dy)
                for (int dz = -1; dz <= 1; ++dz) {
                    long node = SectionPos.offset(section, dx, dy, dz);
                    Cand c = CANDS.get(node);
                    // A fresh snapshot is kept, so the light from before the first change within
                    // KEEP ticks is what gets held.
                    if (c != null && tick - c.tick <= KEEP) continue;
                    SectionPos sp = SectionPos.of(node);
                    DataLayer sky = level.getLightEngine().getLayerListener(LightLayer.SKY).getDataLayerData(sp);
                    DataLayer block = level.getLightEngine().getLayerListener(LightLayer.BLOCK).getDataLayerData(sp);
                    if (sky == null && block == null) continue;
                    CANDS.put(node, new Cand(tick, sky, block));
                }
    }

    /** Pins the fresh candidates around the given section and refreshes existing pins; publishes
     * when a pin was added or a fading one restored. */
    static void rest(ClientLevel level, long section, long tick) {
        if (!ENABLED) return;
        boolean added = false;
        for (int dx = -1; dx <= 1; ++dx)
            for (int dy = -1; dy <= 1; ++dy)
                for (int dz = -1; dz <= 1; ++dz) {
                    long node = SectionPos.offset(section, dx, dy, dz);
                    Pin p = PINS.get(node);
                    if (p == null) {
                        Cand c = CANDS.get(node);
                        // Only candidates at most KEEP ticks old become pins. Other neighbouring
                        // sections are skipped.
                        if (c == null || tick - c.tick > KEEP) continue;
                        PINS.put(node, new Pin(c.sky, c.block, tick));
                        added = true;
                        continue;
                    }
                    // A pin fades once it goes more than two ticks without this refresh.
                    p.last = tick;
                    // A fading pin goes back to its held values, unless it is past the ceiling
                    if (p.fadeStart >= 0 && tick - p.added <= MAX) {
                        p.fadeStart = -1;
                        p.curSky = p.sky;
                        p.curBlock = p.block;
                        added = true;
                    }
                }
        // A plain refresh publishes nothing. Only a new pin or a restored one does.
        if (added) publish(level, new LongOpenHashSet());
    }

    static void tick(ClientLevel level) {
        if (!ENABLED || PINS.isEmpty() && CANDS.isEmpty()) return;
        long tick = level.getGameTime();
        if (!CANDS.isEmpty()) CANDS.values().removeIf(c -> tick - c.tick > KEEP);
        if (PINS.isEmpty()) return;
        boolean changed = false;
        LongOpenHashSet restore = new LongOpenHashSet();
        for (var it = PINS.long2ObjectEntrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            Pin p = e.getValue();
            // Start fading once the pin goes unrefreshed or reaches the ceiling
            if (p.fadeStart < 0 && (tick - p.last > 2 || tick - p.added > MAX)) p.fadeStart = tick;
            if (p.fadeStart < 0) continue;
            // Weight falls over FADE ticks. With fading from tick 100, tick 104 gives 0.6, and
            // tick 110 gives 0, which removes the pin and restores its section.
            float w = 1f - (tick - p.fadeStart) / (float) FADE;
            if (w <= 0f) {
                restore.add(e.getLongKey());
                it.remove();
            } else {
                p.curSky = blend(p.sky, skyStorage, e.getLongKey(), w);
                p.curBlock = blend(p.block, blockStorage, e.getLongKey(), w);
            }
            // Every fading pin publishes, each tick until it is removed.
            changed = true;
        }
        if (changed) publish(level, restore);
    }

    /** Blends the held nibbles towards the live ones by weight w; equal nibbles are kept as is. */
    private static DataLayer blend(DataLayer old, Storage storage, long node, float w) {
        // Held data stays as is when the layer was not held, its storage is not registered, or
        // there is no live data.
        if (old == null || storage == null) return old;
        DataLayer live = storage.profet_blocklook$live(node);
        if (live == null) return old;
        // A new array each time leaves the held arrays unwritten, so rest can go back to them.
        DataLayer out = new DataLayer();
        for (int x = 0; x < 16; ++x)
            for (int y = 0; y < 16; ++y)
                for (int z = 0; z < 16; ++z) {
                    int od = old.get(x, y, z);
                    int ld = live.get(x, y, z);
                    // Held 12 and live 2 at weight 0.6 give round(2 + 10 * 0.6) = 8, which always
                    // lies between the two values.
                    out.set(x, y, z, od == ld ? od : Math.round(ld + (od - ld) * w));
                }
        return out;
    }

    /** Writes the pinned data of the given layer into the map; returns the nodes it wrote. */
    public static LongOpenHashSet apply(LightLayer layer, DataLayerStorageMap<?> map) {
        LongOpenHashSet written = new LongOpenHashSet();
        for (var it = PINS.long2ObjectEntrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            DataLayer d = layer == LightLayer.SKY ? e.getValue().curSky : e.getValue().curBlock;
            // A pin without data for this layer leaves the map's own data.
            if (d != null) {
                map.setLayer(e.getLongKey(), d);
                written.add(e.getLongKey());
            }
        }
        return written;
    }

    /** Publishes both layers through their storages and notifies the chunk source of a light
     * update for every section around a changed one. */
    private static void publish(ClientLevel level, LongOpenHashSet restore) {
        LongOpenHashSet changed = new LongOpenHashSet();
        if (skyStorage != null) changed.addAll(skyStorage.profet_blocklook$publish(restore));
        if (blockStorage != null) changed.addAll(blockStorage.profet_blocklook$publish(restore));
        LongOpenHashSet done = new LongOpenHashSet();
        // Each changed section and its 26 neighbours are notified once. done skips repeats where
        // neighbourhoods overlap.
        for (long node : changed)
            for (int dx = -1; dx <= 1; ++dx)
                for (int dy = -1; dy <= 1; ++dy)
                    for (int dz = -1; dz <= 1; ++dz) {
                        long n = SectionPos.offset(node, dx, dy, dz);
                        if (done.add(n))
                            level.getChunkSource().onLightUpdate(LightLayer.SKY, SectionPos.of(n));
                    }
    }
}
