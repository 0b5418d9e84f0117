package io.github.evmefen.blocklook;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.ref.WeakReference;

import net.minecraft.world.level.LightLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.SectionPos;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Short-lived history of the client world: the previous state of changed cells, the light around
 * them, the marks copies leave and the latest mesh start per section. Everything is dropped when
 * the world changes and aged out a few ticks later.
 */
public final class Journal {
    /**
     * Ticks an entry is served to readers. Within this window a cell is not journaled again.
     */
    private static final int WINDOW = 10;
    /**
     * Ticks before an entry is pruned. This is a few ticks longer than WINDOW, so readers still
     * check WINDOW themselves.
     */
    private static final int KEEP = 14;
    /**
     * Upper bound on the size of STATE and of LIGHT. Past it, new cells are not journaled.
     */
    private static final int CAP = 1 << 18;
    private static final long SHOWS_NS = 3_000_000_000L;

    private record Entry(BlockState old, long tick, long ns) {}

    public record Mark(long tick, BlockState state, boolean leaving) {}

    private static final Long2ObjectOpenHashMap<Entry> STATE = new Long2ObjectOpenHashMap<>();
    private static final Long2LongOpenHashMap LIGHT = new Long2LongOpenHashMap();
    private static final Long2ObjectOpenHashMap<Mark> MARKS = new Long2ObjectOpenHashMap<>();
    /**
     * Section mapped to the latest mesh build start in nanoseconds.
     */
    private static final Long2LongOpenHashMap LIVE = new Long2LongOpenHashMap();
    private static WeakReference<ClientLevel> level = new WeakReference<>(null);
    /**
     * Last tick pruned, so several tick calls in one world tick prune only once.
     */
    private static long pruned;

    private Journal() {}

    private static void own(ClientLevel world) {
        if (level.get() != world) {
            level = new WeakReference<>(world);
            // Switching worlds also clears the LightHold and Ghost state tied to the old world.
            LightHold.clear();
            Ghost.clear();
            STATE.clear();
            LIGHT.clear();
            MARKS.clear();
            LIVE.clear();
        }
    }

    /** Records a block change on the client world; unchanged states are ignored. */
    public static void changed(ClientLevel world, BlockPos pos, BlockState old, BlockState now) {
        // Compares by reference, so only a different state object is journaled.
        if (old == now) return;
        own(world);
        record(world, pos, old);
    }

    static boolean shows(BlockPos pos) {
        Entry e = STATE.get(pos.asLong());
        // True when the cell has no recent change, a mesh build of its section started after the
        // change, or SHOWS_NS have passed since it.
        return e == null || LIVE.get(SectionPos.asLong(pos)) >= e.ns || System.nanoTime() - e.ns > SHOWS_NS;
    }

    /** Journals the cell's previous state and the sky and block light of the 3x3x3 around it,
     * each at most once per window and only while below the cap. */
    static void record(ClientLevel world, BlockPos pos, BlockState old) {
        own(world);
        long tick = world.getGameTime();
        long key = pos.asLong();
        Entry e = STATE.get(key);
        // The first old state in a window is kept. Changes at ticks 100 and 105 both keep the
        // state from before 100, while a change at 111 is journaled anew.
        if ((e == null || tick - e.tick > WINDOW) && STATE.size() < CAP) {
            STATE.put(key, new Entry(old, tick, System.nanoTime()));
        }
        // Light candidates are taken even when LIGHT is full.
        LightHold.candidate(world, SectionPos.asLong(pos), tick);
        if (LIGHT.size() >= CAP) return;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; ++dx)
            for (int dy = -1; dy <= 1; ++dy)
                for (int dz = -1; dz <= 1; ++dz) {
                    cursor.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    long cell = cursor.asLong();
                    // A cell read within the window is skipped, so the light from before the first
                    // change is kept. The tick is read back by shifting out the low 16 bits.
                    if (LIGHT.containsKey(cell) && tick - (LIGHT.get(cell) >>> 16) <= WINDOW) continue;
                    // tick in the high bits, sky light in bits 8-11, block light in bits 0-3
                    LIGHT.put(cell, tick << 16
                            | (long) world.getBrightness(LightLayer.SKY, cursor) << 8
                            | world.getBrightness(LightLayer.BLOCK, cursor));
                }
    }

    static BlockState state(long key, long tick) {
        // While Probe is active, nothing journaled is reported and light is read from the world.
        if (Probe.active()) return null;
        Entry e = STATE.get(key);
        return e != null && tick - e.tick <= WINDOW ? e.old : null;
    }

    static int light(LightLayer layer, long key, long tick, ClientLevel world, BlockPos pos) {
        if (Probe.active()) return world.getBrightness(layer, pos);
        long v = LIGHT.get(key);
        // A missing cell reads as 0, as does one recorded at tick 0 with no light. Both fall back
        // to the world.
        if (v == 0L || tick - (v >>> 16) > WINDOW) return world.getBrightness(layer, pos);
        return (int) (layer == LightLayer.SKY ? (v >> 8) & 0xF : v & 0xF);
    }

    static Mark mark(long key, long tick) {
        if (Probe.active()) return null;
        Mark m = MARKS.get(key);
        // A mark is served on the copy's tick and the one after, and pruned after two ticks.
        return m != null && tick - m.tick <= 1 ? m : null;
    }

    static void mark(Copy copy) {
        if (Probe.active()) return;
        own(copy.level);
        // Keyed by the copy's home cell, so a later copy there replaces the earlier mark.
        MARKS.put(copy.home.asLong(), new Mark(copy.tick, copy.state, copy.moved > 0));
        // A copy that neither moved nor turned on a recently changed cell pins the light around it
        if (copy.moved == 0 && copy.turned == 0 && STATE.containsKey(copy.home.asLong()))
            LightHold.rest(copy.level, SectionPos.asLong(copy.home), copy.tick);
    }

    public static void tick(ClientLevel level) {
        own(level);
        long tick = level.getGameTime();
        if (tick != pruned) {
            pruned = tick;
            prune(tick);
        }
        LightHold.tick(level);
    }

    private static void prune(long tick) {
        for (var it = MARKS.values().iterator(); it.hasNext(); )
            if (tick - it.next().tick > 2) it.remove();
        if (!STATE.isEmpty())
            for (var it = STATE.values().iterator(); it.hasNext(); )
                if (tick - it.next().tick > KEEP) it.remove();
        if (!LIGHT.isEmpty()) LIGHT.values().removeIf(v -> tick - (v >>> 16) > KEEP);
    }

    /** Remembers the latest mesh build start per section. */
    public static void meshLive(long section, long startNs) {
        // A missing section reads as 0. An earlier start arriving late never replaces a later one.
        if (LIVE.get(section) < startNs) LIVE.put(section, startNs);
    }
}
