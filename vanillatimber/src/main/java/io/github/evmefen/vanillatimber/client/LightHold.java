package io.github.evmefen.vanillatimber.client;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.DataLayerStorageMap;

/**
 * Holds the sunk sky light of the {@link GroundShadow} sections in the client's light storage.
 *
 * {@link #apply} writes a limited copy of each held section into the storage map, restores sections
 * that are no longer held, and marks the sections whose light changed (and the neighbours that share
 * a changed face) dirty for rerendering.
 */
public final class LightHold {
    /** How many sections {@link #apply} has marked dirty. */
    public static volatile int dirtied;

    /** The sunk layers written into the map on the last {@link #apply}. */
    private static Long2ObjectOpenHashMap<DataLayer> published = new Long2ObjectOpenHashMap<>();

    /** The live sky-light storage. */
    public interface Storage {
        /** The sky layer of a section, or {@code null} if none is loaded. */
        DataLayer vanilla_timber$live(long node);

        /**
         * Called by publish while marking is set, so the dirty marks apply makes during this call
         * go to that level.
         */
        void vanilla_timber$republish();
    }

    /**
     * Null until a sky storage registers and again after clear; every reader treats null as
     * nothing loaded.
     */
    private static Storage sky;

    /** The level sections are marked dirty in. Non-null only during {@link #publish}. */
    private static ClientLevel marking;

    private LightHold() {}

    /** Remembers the storage of the sky layer; other layers are ignored. */
    public static void register(LightLayer layer, Storage storage) {
        if (layer == LightLayer.SKY) sky = storage;
    }

    /** The live sky layer of a section, or {@code null}. */
    static DataLayer live(long node) {
        return sky == null ? null : sky.vanilla_timber$live(node);
    }

    /** The first loaded sky layer above {@code node}, searching at most 40 sections up, or {@code null}. */
    static DataLayer above(long node) {
        // Stops after 40 sections, so a column with nothing loaded above costs at most 40 lookups
        // and gives null.
        for (int i = 0; i < 40; i++) {
            // Steps up before the first lookup, so the starting section itself is never checked.
            node = SectionPos.m_123186_(node, 0, 1, 0);
            DataLayer d = live(node);
            if (d != null) return d;
        }
        return null;
    }

    /**
     * The live sky light at {@code pos}, or 15 where neither its section nor any section above it is loaded.
     */
    public static int liveAt(BlockPos pos) {
        // Shifting by 4 rounds toward negative infinity, so y = -1 lands in section -1, not 0.
        long node = SectionPos.m_123209_(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4);

        DataLayer d = live(node);
        if (d == null) d = above(node);
        // Where no layer is loaded in or above the section, the light is taken as full.
        if (d == null) return 15;

        // Read from a section above, the bottom row is the light coming down into this one.
        return d.m_62560_(pos.m_123341_() & 15, live(node) == null ? 0 : pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    /** Drop everything remembered for the old world. */
    static void clear() {
        published = new Long2ObjectOpenHashMap<>();
        sky = null;
    }

    /** Republishes the sky storage, with {@code level} as the target of the dirty marks {@link #apply} makes. */
    static void publish(ClientLevel level) {
        if (sky == null) return;
        marking = level;
        // The finally clears marking even if republish throws, so a later apply outside publish
        // never marks into a stale level.
        try { sky.vanilla_timber$republish(); } finally { marking = null; }
    }

    /**
     * Writes the sunk sky light of the held sections into {@code map} and restores the ones no longer held.
     * Only when {@code own} are changed sections collected and marked dirty.
     */
    public static void apply(LightLayer layer, DataLayerStorageMap<?> map, boolean own) {
        // Only the sky layer is handled, and there is nothing to write or restore when both the
        // held and the last published sets are empty.
        if (layer != LightLayer.SKY || sky == null || (published.isEmpty() && GroundShadow.nodes().isEmpty())) return;

        long t0 = System.nanoTime();

        Long2ObjectOpenHashMap<DataLayer> next = new Long2ObjectOpenHashMap<>();
        LongOpenHashSet done = new LongOpenHashSet();

        // Sink every held section, starting from a copy of its live layer.
        for (long node : GroundShadow.nodes()) {
            DataLayer base = live(node);
            // A copy, so limit never writes into the live layer; base is kept as the fallback for
            // compare.
            DataLayer out = base == null ? flat(node) : base.m_62569_();
            // A section that limit rejects is left out of next, so if it was published before it
            // is restored by the loop below.
            if (!GroundShadow.limit(node, out)) continue;

            map.m_75526_(node, out);

            next.put(node, out);
            // Compared with what was published last; a newly held section is compared with its
            // live layer.
            if (own) compare(node, published.get(node), out, base, done);
        }

        // Sections no longer held get their live layer back, or are removed where none is loaded.
        for (long node : published.keySet()) {
            if (next.containsKey(node)) continue;

            DataLayer base = live(node);
            if (base != null) map.m_75526_(node, base);
            else map.m_75535_(node);
            // Collected whether or not own is set, but done is only marked when own is set.
            compare(node, published.get(node), base, null, done);
        }

        // Swapped only after both loops, because the second loop still reads the layers of the
        // previous apply.
        published = next;

        if (own && marking != null) {
            for (long section : done) marking.m_7726_().m_6506_(LightLayer.SKY, SectionPos.m_123184_(section));
            dirtied += done.size();
        }

        ClientFalls.spent += System.nanoTime() - t0;
    }

    /** A fully lit layer, with each column darkened to the bottom row of the loaded layer above. */
    private static DataLayer flat(long node) {
        DataLayer above = above(node);
        DataLayer out = new DataLayer(15);
        if (above == null) return out;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int v = above.m_62560_(x, 0, z);
                // A column whose incoming top-row light is v gets v in all 16 rows; for example, v
                // = 9 gives a column of 9s.
                if (v != 15) for (int y = 0; y < 16; y++) out.m_62564_(x, y, z, v);
            }
        }
        return out;
    }

    /**
     * Adds {@code node} to {@code done} if its light changed from {@code old} (or {@code fallback}) to
     * {@code fresh}, together with each neighbour whose shared face changed. A missing layer on either
     * side counts as a change on every face.
     */
    private static void compare(long node, DataLayer old, DataLayer fresh, DataLayer fallback, LongOpenHashSet done) {
        if (old == null) old = fallback;

        int flags = 0;
        if (old == null || fresh == null) {
            // Bit 0 marks the section itself, and bits 1 to 6 mark its -x, +x, -y, +y, -z and +z
            // faces. All seven are set when a layer is missing.
            flags = 0b111_1111;
        } else if (old != fresh) {
            byte[] oldBytes = old.m_7877_();
            byte[] freshBytes = fresh.m_7877_();

            // 2048 bytes hold 4096 nibbles, one per block and two per byte; n = 0 is the low
            // nibble.
            for (int i = 0; i < 2048; i++) {
                if (oldBytes[i] == freshBytes[i]) continue;
                flags |= 1;

                for (int n = 0; n < 2; n++) {
                    if ((oldBytes[i] >> 4 * n & 15) == (freshBytes[i] >> 4 * n & 15)) continue;

                    int idx = i * 2 + n;
                    // The index is x + 16·z + 256·y. For example, idx 4095 is x 15, z 15, y 15,
                    // which touches the +x, +y and +z faces.
                    int x = idx & 15, z = idx >> 4 & 15, y = idx >> 8;
                    flags |= (x == 0 ? 1 << 1 : 0) | (x == 15 ? 1 << 2 : 0)
                           | (y == 0 ? 1 << 3 : 0) | (y == 15 ? 1 << 4 : 0)
                           | (z == 0 ? 1 << 5 : 0) | (z == 15 ? 1 << 6 : 0);
                }
            }
        }

        if (flags == 0) return;

        // Each axis spans -1..1 only where its faces changed. A change on the -x and +y faces
        // marks 2·2·1 = 4 sections, this one and a diagonal included.
        for (int dx = (flags & 1 << 1) != 0 ? -1 : 0, ex = (flags & 1 << 2) != 0 ? 1 : 0; dx <= ex; dx++)
        for (int dy = (flags & 1 << 3) != 0 ? -1 : 0, ey = (flags & 1 << 4) != 0 ? 1 : 0; dy <= ey; dy++)
        for (int dz = (flags & 1 << 5) != 0 ? -1 : 0, ez = (flags & 1 << 6) != 0 ? 1 : 0; dz <= ez; dz++) {
            done.add(SectionPos.m_123186_(node, dx, dy, dz));
        }
    }
}
