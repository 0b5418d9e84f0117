package io.github.evmefen.blocklook;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Holds cells of the client world for a number of ticks: block changes on a held cell are queued
 * instead of applied, and the last queued state is applied when the cell is released or its hold
 * runs out.
 */
public final class Hold {
    /**
     * Default hold length in ticks, used when no length is given.
     */
    public static final int WATCHDOG = 40;

    private record Pending(BlockState state, int flags) {}

    /**
     * Packed position mapped to the world tick at which its hold runs out.
     */
    private static final Long2LongOpenHashMap HELD = new Long2LongOpenHashMap();
    private static final Long2ObjectOpenHashMap<Pending> PENDING = new Long2ObjectOpenHashMap<>();
    private static WeakReference<ClientLevel> level = new WeakReference<>(null);
    /**
     * Set while apply writes a queued state, so defer lets that write through instead of queueing
     * it again.
     */
    private static boolean applying;

    private Hold() {}

    static void hold(ClientLevel world, BlockPos pos) { hold(world, pos, WATCHDOG); }

    static void hold(ClientLevel world, BlockPos pos, int ticks) {
        own(world);
        // A hold always lasts at least one tick. For example, a hold at tick 100 with WATCHDOG
        // runs out at tick 140.
        HELD.put(pos.asLong(), world.getGameTime() + Math.max(1, ticks));
    }

    static void release(ClientLevel world, BlockPos pos) {
        long key = pos.asLong();
        // The last queued state is applied even if the hold already ran out. apply does nothing
        // when nothing is queued.
        if (HELD.remove(key) != 0L || PENDING.containsKey(key)) apply(world, key);
    }

    private static void own(ClientLevel world) {
        // A different world drops all holds and queued changes, since their positions belong to
        // the old one.
        if (level.get() != world) {
            level = new WeakReference<>(world);
            HELD.clear();
            PENDING.clear();
        }
    }

    private static void apply(ClientLevel world, long key) {
        Pending pending = PENDING.remove(key);
        if (pending == null) return;
        applying = true;
        try { world.setServerVerifiedBlockState(BlockPos.of(key), pending.state, pending.flags); }
        finally { applying = false; }
    }

    static boolean waiting(BlockPos pos) { return PENDING.containsKey(pos.asLong()); }

    /** Queues a block change on a held cell instead of applying it; returns whether it was queued. */
    public static boolean defer(ClientLevel world, BlockPos pos, BlockState state, int flags) {
        if (applying || HELD.isEmpty()) return false;
        long key = pos.asLong();
        // Only cells held in the owned world are queued. A later change replaces an earlier one,
        // so only the last state is applied.
        if (!HELD.containsKey(key) || level.get() != world) return false;
        PENDING.put(key, new Pending(state, flags));
        return true;
    }

    public static void tick(ClientLevel world) {
        if (HELD.isEmpty()) return;
        own(world);
        long now = world.getGameTime();
        // Expired keys are collected first and removed afterwards, so HELD is not changed while
        // its entries are iterated.
        List<Long> over = new ArrayList<>();
        for (Long2LongMap.Entry e : HELD.long2LongEntrySet()) if (now >= e.getLongValue()) over.add(e.getLongKey());
        for (long key : over) {
            HELD.remove(key);
            apply(world, key);
        }
    }
}
