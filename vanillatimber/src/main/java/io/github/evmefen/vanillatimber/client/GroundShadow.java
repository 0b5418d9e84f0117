package io.github.evmefen.vanillatimber.client;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.core.SectionPos;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Casts the shadow of falling trees onto the ground: each falling tree gets a local light field, flooded like sky
 * light over the region around its silhouette, and the field can only lower the sky light stored in the sections,
 * never raise it.
 */
public final class GroundShadow {
    /** Turned off by the system property {@code vanilla_timber.groundShadow=false}. */
    public static volatile boolean on = !"false".equals(System.getProperty("vanilla_timber.groundShadow"));

    /** Ticks between two recomputes of a live zone. */
    private static final int EVERY = 2;
    /** Ticks over which the field of an ended fall fades out. */
    private static final int FADE_TICKS = 10;
    /** Ticks a cached world section stays valid. */
    private static final int REFRESH = 20;
    /** Fields with more cells than this are skipped. */
    private static final int MAX_CELLS = 600_000;
    // Cells added around the silhouette horizontally and below it.
    private static final int MARGIN = Integer.getInteger("vanilla_timber.shadowMargin", 8);
    private static final byte[] SOLID = new byte[4096];
    static { Arrays.fill(SOLID, (byte) 15); }
    /**
     * Matches any block state that dampens light at all. Sections with no such state are cached as
     * null and treated as fully clear.
     */
    private static final Predicate<BlockState> BLOCKS =
            s -> s.getLightBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) > 0;

    private static final List<Zone> ZONES = new ArrayList<>();
    private static final Long2ObjectOpenHashMap<WorldSection> WORLD = new Long2ObjectOpenHashMap<>();

    private static final Voxels VOX = new Voxels();
    /**
     * Scratch fields shared by every zone's compute. They are indexed x fastest, then z, then y.
     * They only grow, so only the first size entries of the current box mean anything.
     */
    private static byte[] damp = new byte[0];
    private static byte[] lvl = new byte[0];
    private static byte[] eng = new byte[0];
    /**
     * One queue per light level. Only levels 2 to 15 are ever pushed, because a level-1 cell
     * cannot light a neighbour.
     */
    private static final int[][] QUEUE = new int[16][];
    private static final int[] QN = new int[16];
    static { for (int i = 0; i < 16; i++) QUEUE[i] = new int[1024]; }

    /** Set while zones exist and must be dropped on the next tick. */
    private static boolean suspended;

    /** Nanoseconds spent in start and tick, in total and at most per call. */
    public static volatile long totalNanos, maxNanos;

    private GroundShadow() {}

    static boolean pending() {
        return !ZONES.isEmpty();
    }

    static void suspend() {
        // Only flagged while zones exist. tick returns early without zones, so a flag set then
        // would never be cleared and start would refuse every new fall until clear().
        if (!ZONES.isEmpty()) suspended = true;
    }

    static void start(ClientLevel level, MeshFall fall, long ticks) {
        if (!on || suspended) return;
        // Only dimensions with sky light get a shadow.
        if (!level.dimensionType().hasSkyLight()) return;
        long t0 = System.nanoTime();
        Zone z = new Zone(fall);
        ZONES.add(z);
        // Counts as freshly computed, so tick waits EVERY ticks before the next recompute.
        z.last = ticks;
        if (z.compute(level, ticks)) LightHold.publish(level);
        long dt = System.nanoTime() - t0; totalNanos += dt; maxNanos = Math.max(maxNanos, dt); ClientFalls.spent += dt;
    }

    static void clear() {
        ZONES.clear();
        WORLD.clear();
        suspended = false;
        LightHold.clear();
    }

    static void tick(ClientLevel level, long ticks) {
        if (ZONES.isEmpty()) return;
        long t0 = System.nanoTime();
        boolean changed = false;
        // Dropping every zone still counts as a change, so the removed limits get published.
        if (suspended || !on) { ZONES.clear(); suspended = false; changed = true; }
        for (Iterator<Zone> it = ZONES.iterator(); it.hasNext(); ) {
            Zone z = it.next();
            // A dead fall starts its fade. From then on its field is frozen and only its weight
            // drops.
            if (!z.ending && z.fall.dead) { z.ending = true; z.endTick = ticks; }
            if (z.ending) {
                // Fades out in quarter steps.
                float w = (float) Math.ceil(Math.max(0, Math.min(1, 1 - (ticks - z.endTick) / (double) FADE_TICKS)) * 4) / 4;
                // Publishes only when the quarter step changes, not on every fading tick.
                if (w != z.weight) { z.weight = w; changed = true; }
                if (w <= 0) { it.remove(); changed = true; }
                continue;
            }
            if (ticks - z.last < EVERY) continue;
            z.last = ticks;
            changed |= z.compute(level, ticks);
        }
        if (changed) LightHold.publish(level);
        // Without zones the cached world sections are no longer needed.
        if (ZONES.isEmpty()) WORLD.clear();
        long dt = System.nanoTime() - t0; totalNanos += dt; maxNanos = Math.max(maxNanos, dt); ClientFalls.spent += dt;
    }

    // ---------------------------------------------------------------- QUERYING THE RENDER PASS

    /**
     * Every section that some visible zone limits.
     */
    static LongOpenHashSet nodes() {
        LongOpenHashSet all = new LongOpenHashSet();
        for (Zone z : ZONES) if (z.weight > 0) all.addAll(z.limits.keySet());
        return all;
    }

    /**
     * Lowers the light in {@code out} to what the zones allow, blended by their weight. Returns whether any zone
     * has a limit for the section.
     */
    static boolean limit(long node, DataLayer out) {
        boolean any = false;
        for (Zone z : ZONES) {
            byte[] lim = z.limits.get(node);
            if (lim == null || z.weight <= 0) continue;
            any = true;
            float w = z.weight;
            // Nibble array: cell i lives in byte i / 2, in the low nibble for even i and the high
            // nibble for odd i.
            byte[] d = out.getData();
            for (int i = 0; i < 4096; i++) {
                int l = lim[i];
                // 15 means no limit for this cell.
                if (l >= 15) continue;
                int sh = (i & 1) << 2;
                int p = i >> 1;
                int cur = d[p] >> sh & 15;
                // A limit can only lower the stored light, never raise it.
                if (l >= cur) continue;
                // Partial weights blend toward the limit. Example: cur 12, l 4, w 0.75 gives 12 -
                // round(6) = 6. Several zones apply one after another, so the darkest wins.
                int v = w >= 1 ? l : cur - Math.round((cur - l) * w);
                d[p] = (byte) (d[p] & ~(0xF << sh) | v << sh);
            }
        }
        return any;
    }

    /** The shadow-casting cells of a fall, with their light dampening and bounding box. */
    static final class Voxels {
        int[] x = new int[256];
        int[] y = new int[256];
        int[] z = new int[256];
        byte[] d = new byte[256];
        int n;
        int x0, x1, y0, y1, z0, z1;

        void clear() {
            n = 0;
            // Bounds start inverted so the first add sets both min and max.
            z0 = Integer.MAX_VALUE;
            y0 = Integer.MAX_VALUE;
            x0 = Integer.MAX_VALUE;
            z1 = Integer.MIN_VALUE;
            y1 = Integer.MIN_VALUE;
            x1 = Integer.MIN_VALUE;
        }

        void add(int cx, int cy, int cz, int dampening) {
            if (n == x.length) {
                x = Arrays.copyOf(x, n * 2);
                y = Arrays.copyOf(y, n * 2);
                z = Arrays.copyOf(z, n * 2);
                d = Arrays.copyOf(d, n * 2);
            }
            x[n] = cx;
            y[n] = cy;
            z[n] = cz;
            d[n++] = (byte) dampening;
            x0 = Math.min(x0, cx);
            x1 = Math.max(x1, cx);
            y0 = Math.min(y0, cy);
            y1 = Math.max(y1, cy);
            z0 = Math.min(z0, cz);
            z1 = Math.max(z1, cz);
        }
    }

    // -------------------------------------------------------------------------------- THE TREE

    /** One falling tree: its original blocks and the light limits its shadow currently writes. */
    static final class Zone {
        final MeshFall fall;
        final int[] ox, oy, oz;
        final BlockState[] os;
        Long2ObjectOpenHashMap<byte[]> limits = new Long2ObjectOpenHashMap<>();
        float weight = 1;
        boolean ending;
        long last, endTick;

        Zone(MeshFall mesh) {
            this.fall = mesh;
            int n = mesh.msg.blocks();
            int[] cells = mesh.msg.cells();
            BlockPos o = mesh.msg.origin();
            ox = new int[n]; oy = new int[n]; oz = new int[n]; os = new BlockState[n];
            for (int i = 0; i < n; i++) {
                ox[i] = o.getX() + cells[i * 4];
                oy[i] = o.getY() + cells[i * 4 + 1];
                oz[i] = o.getZ() + cells[i * 4 + 2];
                // Each cell takes four ints: x, y and z offsets from the origin, then a value
                // whose bits above the lowest two index the palette.
                os[i] = mesh.msg.palette().get(cells[i * 4 + 3] >> 2);
            }
        }

        /** Recomputes the field and returns whether the limits changed. */
        boolean compute(ClientLevel level, long ticks) {
            Voxels v = VOX;
            v.clear();
            fall.shadowCells(ticks, v);
            // No cells: drop the limits.
            if (v.n == 0) { boolean had = !limits.isEmpty(); limits = new Long2ObjectOpenHashMap<>(); return had; }

            // The box reaches MARGIN cells sideways and below, but only two cells above the top
            // voxel. It is clamped to the level's height range.
            int x0 = v.x0 - MARGIN, x1 = v.x1 + MARGIN;
            int z0 = v.z0 - MARGIN, z1 = v.z1 + MARGIN;
            int y0 = Math.max(level.getMinBuildHeight(), v.y0 - MARGIN);
            int y1 = Math.min(level.getMaxBuildHeight() - 1, v.y1 + 2);

            int nx = x1 - x0 + 1, ny = y1 - y0 + 1, nz = z1 - z0 + 1;
            // At least three layers are needed, so there is interior between the bottom and top
            // shell layers. The product is taken as a long to avoid int overflow. A skipped field
            // leaves the previous limits in place and reports no change.
            if (ny < 3 || (long) nx * ny * nz > MAX_CELLS) return false;
            int size = nx * ny * nz, nxz = nx * nz;

            if (damp.length < size) { damp = new byte[size]; lvl = new byte[size]; eng = new byte[size]; }
            updates++; region = size;

            // Order matters: fill writes world dampening and engine light, mask overrides tree
            // positions, the voxels raise dampening, then shell overwrites the border.
            fill(level, ticks, x0, y0, z0, x1, y1, z1, nx, nz);
            mask(level, x0, y0, z0, nx, ny, nz);

            // The falling cells dampen like the blocks they carry.
            for (int i = 0; i < v.n; i++) {
                if (v.y[i] < y0 || v.y[i] > y1) continue;
                int idx = ((v.y[i] - y0) * nz + (v.z[i] - z0)) * nx + (v.x[i] - x0);
                if (v.d[i] > damp[idx]) damp[idx] = v.d[i];
            }

            // The border of the box takes the engine's light as its source.
            Arrays.fill(lvl, 0, size, (byte) 0);
            // Every level queue starts empty.
            Arrays.fill(QN, 0);
            shell(nx, ny, nz);

            // Full sky light falls straight down from a fully lit top until something dampens it.
            for (int x = 1; x < nx - 1; x++)
                for (int z = 1; z < nz - 1; z++) {
                    // Only columns whose top border cell has full engine light get the lossless
                    // vertical sky light. The column stops at the first cell that dampens at all
                    // and never writes the bottom border.
                    if (eng[((ny - 1) * nz + z) * nx + x] != 15) continue;
                    for (int y = ny - 2; y >= 1; y--) {
                        int idx = (y * nz + z) * nx + x;
                        if (damp[idx] > 0) break;
                        lvl[idx] = 15;
                        push(15, idx);
                    }
                }

            spread(nx, ny, nz, nxz);

            // The falling cells themselves are never limited.
            for (int i = 0; i < v.n; i++) {
                if (v.y[i] < y0 || v.y[i] > y1) continue;
                int idx = ((v.y[i] - y0) * nz + (v.z[i] - z0)) * nx + (v.x[i] - x0);
                lvl[idx] = 15;
                eng[idx] = 15;
            }

            if (stats) fit(x0, y0, z0, nx, ny, nz, size);

            return store(x0, y0, z0, x1, y1, z1, nx, nz);
        }

        private void fill(ClientLevel level, long ticks, int x0, int y0, int z0, int x1, int y1, int z1, int nx, int nz) {
            for (int sy = y0 >> 4; sy <= y1 >> 4; sy++)
                for (int sz = z0 >> 4; sz <= z1 >> 4; sz++)
                    for (int sx = x0 >> 4; sx <= x1 >> 4; sx++) {
                        long node = SectionPos.asLong(sx, sy, sz);
                        byte[] wd = worldDamp(level, sx, sy, sz, ticks);
                        // Engine sky-light layer of the section. The layer above is only consulted
                        // when this one is missing.
                        DataLayer layer = LightHold.live(node);
                        DataLayer above = layer == null ? LightHold.above(node) : null;
                        int ax0 = Math.max(x0, sx << 4), ax1 = Math.min(x1, sx << 4 | 15);
                        for (int y = Math.max(y0, sy << 4); y <= Math.min(y1, sy << 4 | 15); y++)
                            for (int z = Math.max(z0, sz << 4); z <= Math.min(z1, sz << 4 | 15); z++) {
                                int row = ((y - y0) * nz + (z - z0)) * nx + (ax0 - x0);
                                int len = ax1 - ax0 + 1;
                                int ly = y & 15, lz = z & 15, lx = ax0 & 15;
                                if (wd == null) Arrays.fill(damp, row, row + len, (byte) 0);
                                else System.arraycopy(wd, (ly << 8) | (lz << 4) | lx, damp, row, len);
                                // Without a light layer, the bottom of the layer above applies (full light if none).
                                if (layer == null) {
                                    for (int i = 0; i < len; i++) eng[row + i] = (byte) (above == null ? 15
                                            : above.get(lx + i, 0, lz));
                                } else if (layer.isDefinitelyHomogenous()) {
                                    Arrays.fill(eng, row, row + len, (byte) layer.get(0, 0, 0));
                                } else {
                                    for (int i = 0; i < len; i++) eng[row + i] = (byte) layer.get(lx + i, ly, lz);
                                }
                            }
                    }
        }

        /** Where a tree's original block still stands, it lets light through; anything else there dampens as usual. */
        private void mask(ClientLevel level, int x0, int y0, int z0, int nx, int ny, int nz) {
            BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
            // Original positions of every zone are masked, not just this one's, so overlapping
            // falls do not shadow through each other's stumps.
            for (Zone z : ZONES)
                for (int i = 0; i < z.ox.length; i++) {
                    int x = z.ox[i] - x0, y = z.oy[i] - y0, zz = z.oz[i] - z0;
                    if (x < 0 || y < 0 || zz < 0 || x >= nx || y >= ny || zz >= nz) continue;
                    BlockState s = level.getBlockState(mp.set(z.ox[i], z.oy[i], z.oz[i]));
                    // The same state as at capture, compared by identity, lets light pass. Any
                    // other state dampens as it normally would.
                    damp[(y * nz + zz) * nx + x] = (byte) (s == z.os[i] ? 0
                            : s.getLightBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
                }
        }

        private void shell(int nx, int ny, int nz) {
            for (int y = 0; y < ny; y++)
                for (int z = 0; z < nz; z++) {
                    boolean whole = y == 0 || y == ny - 1 || z == 0 || z == nz - 1;
                    int row = (y * nz + z) * nx;
                    // Faces y and z take the whole row. Other rows jump from x = 0 straight to nx
                    // - 1. Example with nx = 20: x = 0, then 19, then 20 ends the loop.
                    for (int x = 0; x < nx; x += !whole && x != nx - 1 ? nx - 1 : 1) {
                        int idx = row + x;
                        // Damp 16 marks the border. relax then computes at most from - 16 < 0 for
                        // it, so the border always keeps the engine's light.
                        damp[idx] = 16;
                        lvl[idx] = eng[idx];
                        // Level-1 sources are not queued because they cannot raise any neighbour.
                        if (eng[idx] >= 2) push(eng[idx], idx);
                    }
                }
        }

        /** Breadth-first light flood from level 15 down; border cells (damp 16) check their neighbours' bounds. */
        private static void spread(int nx, int ny, int nz, int nxz) {
            for (int l = 15; l >= 2; l--) {
                // relax only pushes strictly lower levels, so q is never reallocated while it is
                // read.
                int[] q = QUEUE[l];
                for (int qi = 0; qi < QN[l]; qi++) {
                    int c = q[qi];
                    // A cell raised after being queued sits in several queues. Only the entry that
                    // matches its current level is processed.
                    if (lvl[c] != l) continue;
                    if (damp[c] == 16) {
                        // Example: nx = 10, nz = 4, c = 57 gives x = 7, z = 1, y = 1.
                        int x = c % nx, z = (c / nx) % nz, y = c / nxz;
                        if (x > 0) relax(c - 1, l);
                        if (x < nx - 1) relax(c + 1, l);
                        if (z > 0) relax(c - nx, l);
                        if (z < nz - 1) relax(c + nx, l);
                        if (y > 0) relax(c - nxz, l);
                        if (y < ny - 1) relax(c + nxz, l);
                    }
                    else {
                        relax(c - 1, l);
                        relax(c + 1, l);
                        relax(c - nx, l);
                        relax(c + nx, l);
                        relax(c - nxz, l);
                        relax(c + nxz, l);
                    }
                }
                QN[l] = 0;
            }
        }

        private static void relax(int n, int from) {
            int d = damp[n];
            // Light loses at least one level per step.
            int nl = from - (d < 1 ? 1 : d);
            if (nl <= lvl[n]) return;
            lvl[n] = (byte) nl;
            // Level 1 is not queued, since it could only give 0.
            if (nl >= 2) push(nl, n);
        }

        // ------------------------------------------------------------ THE SECTION, FROM THE FIELD

        /** Compares the field with the engine's light once and logs the largest differences. */
        private void fit(int rx0, int ry0, int rz0, int nx, int ny, int nz, int size) {
            int dumped = 0;
            int dk = 0, br = 0, mdk = 0, mbr = 0;
            for (int y = 1; y < ny - 1; y++)
                for (int z = 1; z < nz - 1; z++)
                    for (int x = 1; x < nx - 1; x++) {
                        int idx = (y * nz + z) * nx + x;
                        // Opaque cells are skipped. Only the first 12 cells differing by 4 or more
                        // are logged.
                        if (damp[idx] >= 15) continue;
                        int d = lvl[idx] - eng[idx];
                        if (Math.abs(d) >= 4) {
                            if (dumped++ < 12) TimberClient.LOG.info("[fit] cell {} {} {} (rel {} {} {}) field {} engine {} damp {}",
                                    rx0 + x, ry0 + y, rz0 + z, x, y, z, lvl[idx], eng[idx], damp[idx]);
                        }
                        if (d < 0) { dk++; mdk = Math.max(mdk, -d); }
                        else if (d > 0) { br++; mbr = Math.max(mbr, d); }
                    }
            darker = dk; brighter = br; maxDarker = mdk; maxBrighter = mbr;
            // Runs once per request.
            stats = false;
        }

        /** Stores the field as per-section limits and returns whether they differ from the previous ones. */
        private boolean store(int x0, int y0, int z0, int x1, int y1, int z1, int nx, int nz) {
            Long2ObjectOpenHashMap<byte[]> next = new Long2ObjectOpenHashMap<>();
            for (int sy = y0 >> 4; sy <= y1 >> 4; sy++)
                for (int sz = z0 >> 4; sz <= z1 >> 4; sz++)
                    for (int sx = x0 >> 4; sx <= x1 >> 4; sx++) {
                        byte[] lim = null;
                        for (int y = Math.max(y0, sy << 4); y <= Math.min(y1, sy << 4 | 15); y++)
                            for (int z = Math.max(z0, sz << 4); z <= Math.min(z1, sz << 4 | 15); z++) {
                                // Row is offset by -x0, so row + x can index with absolute x.
                                int row = ((y - y0) * nz + (z - z0)) * nx - x0;
                                for (int x = Math.max(x0, sx << 4); x <= Math.min(x1, sx << 4 | 15); x++) {
                                    int idx = row + x;
                                    // Fully lit or opaque cells get no limit.
                                    if (lvl[idx] >= 15 || damp[idx] >= 15) continue;
                                    if (lim == null) {
                                        lim = new byte[4096];
                                        // 15 is the no-limit marker that limit skips.
                                        Arrays.fill(lim, (byte) 15);
                                    }
                                    // Same y, z, x nibble order as the cell index i in limit.
                                    lim[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)] = lvl[idx];
                                }
                            }
                        if (lim != null) next.put(SectionPos.asLong(sx, sy, sz), lim);
                    }
            boolean differs = next.size() != limits.size();
            if (!differs) for (Long2ObjectMap.Entry<byte[]> e : next.long2ObjectEntrySet()) {
                byte[] old = limits.get(e.getLongKey());
                if (old == null || !Arrays.equals(old, e.getValue())) { differs = true; break; }
            }
            limits = next;
            return differs;
        }
    }

    // -------------------------------------------------------------------- THE WORLD AROUND IT

    /**
     * Cached light dampening of a world section; {@code null} when nothing in it blocks light.
     */
    private record WorldSection(byte[] damp, long tick) {}

    private static byte[] worldDamp(ClientLevel level, int sx, int sy, int sz, long ticks) {
        long key = SectionPos.asLong(sx, sy, sz);
        WorldSection e = WORLD.get(key);
        // Cached results, null ones included, are reused for REFRESH ticks. They are keyed by
        // section.
        if (e != null && ticks - e.tick < REFRESH) return e.damp;
        LevelChunk chunk = level.getChunkSource().getChunkNow(sx, sz);
        byte[] out = null;
        // An unloaded chunk counts as solid.
        if (chunk == null) out = SOLID;
        else {
            LevelChunkSection sec = chunk.getSection(chunk.getSectionIndexFromSectionY(sy));
            // Cells are read one by one only when the section holds something that dampens light.
            if (!sec.hasOnlyAir() && sec.maybeHas(BLOCKS)) {
                out = new byte[4096];
                for (int y = 0; y < 16; y++)
                    for (int z = 0; z < 16; z++)
                        for (int x = 0; x < 16; x++)
                            out[(y << 8) | (z << 4) | x] = (byte) sec.getBlockState(x, y, z)
                                    .getLightBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            }
        }
        // The cache entry is always replaced, so a stale null or SOLID entry does not outlive
        // REFRESH.
        WORLD.put(key, new WorldSection(out, ticks));
        return out;
    }

    // --------------------------------------------------------------------------------- THE BFS

    private static void push(int level, int idx) {
        int n = QN[level];
        if (n == QUEUE[level].length) QUEUE[level] = Arrays.copyOf(QUEUE[level], n * 2);
        QUEUE[level][n] = idx;
        QN[level] = n + 1;
    }

    /** Number of field computations, and cells the last comparison found darker or brighter than the engine. */
    public static volatile int updates, darker, brighter;
    /** Largest differences of the last comparison, and the cell count of the last field. */
    public static volatile int maxDarker, maxBrighter, region;
    /** Requests one comparison of the next field with the engine's light. */
    public static volatile boolean stats;
}
