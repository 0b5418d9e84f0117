package io.github.evmefen.blocklook;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Snapshot of a set of cells: their block states and the light around them, taken from the
 * client world at capture time.
 */
public final class LookGroup {
    private final Long2ObjectOpenHashMap<class_2680> states = new Long2ObjectOpenHashMap<>();
    /** Packed light per cell around the group (block light in the low nibble, sky light in the
     * next); -1 for cells not captured. */
    private final Long2IntOpenHashMap light = new Long2IntOpenHashMap();
    /** Cells that held a non-air block at capture. */
    private final LongOpenHashSet stood = new LongOpenHashSet();
    public float follow;
    public boolean ownShadow, asEntity;

    /**
     * Uncaptured cells read as -1, so they can be told from light 0.
     */
    private LookGroup() { light.defaultReturnValue(-1); }

    /** Captures the non-air states of the given cells and the light of the 3x3x3 around each;
     * returns an empty group when there is no client world. */
    public static LookGroup capture(Iterable<class_2338> cells) {
        LookGroup group = new LookGroup();
        class_638 level = class_310.method_1551().field_1687;
        // Without a client world the group stays empty: no members, no light.
        if (level == null) return group;
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (class_2338 c : cells) {
            class_2680 cellState = level.method_8320(c);
            // Air cells do not become members, and no light is captured around them.
            if (cellState.method_26215()) continue;
            group.states.put(c.method_10063(), cellState);
            group.stood.add(c.method_10063());
        }
        for (long key : group.states.keySet()) {
            int x = class_2338.method_10061(key), y = class_2338.method_10071(key), z = class_2338.method_10083(key);
            for (int dx = -1; dx <= 1; ++dx)
                for (int dy = -1; dy <= 1; ++dy)
                    for (int dz = -1; dz <= 1; ++dz) {
                        long neighbour = class_2338.method_10064(x + dx, y + dy, z + dz);
                        // Overlapping neighbourhoods are read once, all from the same world state.
                        if (group.light.containsKey(neighbour)) continue;
                        cursor.method_10103(x + dx, y + dy, z + dz);
                        // block light low, sky light high
                        group.light.put(neighbour,
                                level.method_8314(class_1944.field_9282, cursor)
                                | (level.method_8314(class_1944.field_9284, cursor) << 4));
                    }
        }
        return group;
    }

    public int size() { return states.size(); }

    /**
     * Only membership ends. stood and the captured light stay as captured.
     */
    public void leave(class_2338 pos) { states.remove(pos.method_10063()); }

    /** Captured state of a member cell, or null. */
    class_2680 state(class_2338 pos) { return states.get(pos.method_10063()); }

    /** Whether the cell held a block at capture. */
    boolean stood(long pos) { return stood.contains(pos); }

    /** Whether the cell is still a member of the group. */
    boolean member(class_2338 pos) { return states.containsKey(pos.method_10063()); }

    /** Captured light of the given layer at the cell; -1 if not captured. */
    int light(class_1944 layer, class_2338 pos) {
        int v = light.get(pos.method_10063());
        // Any layer other than block light reads the sky light nibble.
        return v < 0 ? -1 : layer == class_1944.field_9282 ? v & 15 : (v >> 4) & 15;
    }
}
