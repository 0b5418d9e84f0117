package io.github.evmefen.blocklook;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.LightLayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Snapshot of a set of cells: their block states and the light around them, taken from the
 * client world at capture time.
 */
public final class LookGroup {
    private final Long2ObjectOpenHashMap<BlockState> states = new Long2ObjectOpenHashMap<>();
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
    public static LookGroup capture(Iterable<BlockPos> cells) {
        LookGroup group = new LookGroup();
        ClientLevel level = Minecraft.getInstance().level;
        // Without a client world the group stays empty: no members, no light.
        if (level == null) return group;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (BlockPos c : cells) {
            BlockState cellState = level.getBlockState(c);
            // Air cells do not become members, and no light is captured around them.
            if (cellState.isAir()) continue;
            group.states.put(c.asLong(), cellState);
            group.stood.add(c.asLong());
        }
        for (long key : group.states.keySet()) {
            int x = BlockPos.getX(key), y = BlockPos.getY(key), z = BlockPos.getZ(key);
            for (int dx = -1; dx <= 1; ++dx)
                for (int dy = -1; dy <= 1; ++dy)
                    for (int dz = -1; dz <= 1; ++dz) {
                        long neighbour = BlockPos.asLong(x + dx, y + dy, z + dz);
                        // Overlapping neighbourhoods are read once, all from the same world state.
                        if (group.light.containsKey(neighbour)) continue;
                        cursor.set(x + dx, y + dy, z + dz);
                        // block light low, sky light high
                        group.light.put(neighbour,
                                level.getBrightness(LightLayer.BLOCK, cursor)
                                | (level.getBrightness(LightLayer.SKY, cursor) << 4));
                    }
        }
        return group;
    }

    public int size() { return states.size(); }

    /**
     * Only membership ends. stood and the captured light stay as captured.
     */
    public void leave(BlockPos pos) { states.remove(pos.asLong()); }

    /** Captured state of a member cell, or null. */
    BlockState state(BlockPos pos) { return states.get(pos.asLong()); }

    /** Whether the cell held a block at capture. */
    boolean stood(long pos) { return stood.contains(pos); }

    /** Whether the cell is still a member of the group. */
    boolean member(BlockPos pos) { return states.containsKey(pos.asLong()); }

    /** Captured light of the given layer at the cell; -1 if not captured. */
    int light(LightLayer layer, BlockPos pos) {
        int v = light.get(pos.asLong());
        // Any layer other than block light reads the sky light nibble.
        return v < 0 ? -1 : layer == LightLayer.BLOCK ? v & 15 : (v >> 4) & 15;
    }
}
