package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tracks log positions per level in two independent sets, both bucketed by chunk for cheap lookup.
 *
 * <ul>
 *   <li>{@code chunks}: logs placed by the player
 *   <li>{@code landed}: logs recorded as landed
 * </ul>
 *
 * <p>Entries whose block is no longer a log are dropped when they are looked up. Both sets are
 * persisted with the level.
 */
public final class Placed extends SavedData {
    /** On disk format version, written with the data. */
    static final int FORMAT = 1;

    /**
     * The format field is always written as FORMAT. On read it defaults to 1 and its value is
     * discarded, so any version loads the same way.
     */
    private static final Codec<Placed> CODEC = RecordCodecBuilder.create(i -> i.group(
                    Codec.INT.optionalFieldOf("format", FORMAT).forGetter(data -> FORMAT),
                    Codec.unboundedMap(Codec.STRING, Codec.LONG_STREAM)
                            .optionalFieldOf("chunks", Map.of())
                            .forGetter(data -> save(data.chunks)),
                    Codec.unboundedMap(Codec.STRING, Codec.LONG_STREAM)
                            .optionalFieldOf("landed", Map.of())
                            .forGetter(data -> save(data.landed)))
            .apply(i, (format, chunks, landed) -> new Placed(chunks, landed)));

    /**
     * A missing or undecodable file yields an empty store. The read path passes no registry
     * lookup, so plain NBT ops are used.
     */
    private static final SavedCodec.Factory<Placed> TYPE = new SavedCodec.Factory<>(
            () -> new Placed(Map.of(), Map.of()),
            (tag, lookup) -> SavedCodec.load(CODEC, tag, lookup, () -> new Placed(Map.of(), Map.of())),
            null);

    /**
     * Keyed by packed chunk position; the values are packed block positions. A chunk with an empty
     * set is never kept in the map.
     */
    private final Long2ObjectOpenHashMap<LongOpenHashSet> chunks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<LongOpenHashSet> landed = new Long2ObjectOpenHashMap<>();

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        return SavedCodec.save(CODEC, this, tag, null);
    }

    /** Rebuilds both sets from their on disk lists. */
    private Placed(Map<String, LongStream> saved, Map<String, LongStream> lying) {
        // Each map is filled independently, so a bad key in one leaves the other intact.
        load(saved, chunks);
        load(lying, landed);
    }

    /** Fills {@code chunks} from a persisted map, dropping keys that aren't {@code chunkX,chunkZ}. */
    private static void load(
            Map<String, LongStream> saved, Long2ObjectOpenHashMap<LongOpenHashSet> chunks) {
        saved.forEach(
                (key, stream) -> {
                    // A key without a comma is skipped. For "3,-2" the entry goes to chunk x=3,
                    // z=-2.
                    int comma = key.indexOf(',');
                    if (comma < 0) return;
                    try {
                        // Either half failing to parse, for example "a,1" or "1,2,3", throws and
                        // drops just that entry.
                        long chunk = ChunkPos.m_45589_(
                                Integer.parseInt(key.substring(0, comma)),
                                Integer.parseInt(key.substring(comma + 1)));
                        LongOpenHashSet set = new LongOpenHashSet();
                        stream.forEach(set::add);
                        // A chunk with no positions is not stored, which keeps the no-empty-set
                        // rule.
                        if (!set.isEmpty()) chunks.put(chunk, set);
                    } catch (NumberFormatException ignored) {
                        // corrupted, drop
                    }
                });
    }

    /** Exports {@code chunks} as {chunkX,chunkZ to packed block positions} for the codec. */
    private static Map<String, LongStream> save(Long2ObjectOpenHashMap<LongOpenHashSet> chunks) {
        Map<String, LongStream> out = new HashMap<>();
        chunks.long2ObjectEntrySet()
                .fastForEach(
                        entry -> {
                            // Empty sets are skipped so they are never written.
                            if (entry.getValue().isEmpty()) return;
                            out.put(
                                    ChunkPos.m_45592_(entry.getLongKey()) + ","
                                            + ChunkPos.m_45602_(entry.getLongKey()),
                                    LongStream.of(entry.getValue().toLongArray()));
                        });
        return out;
    }

    /** This level's store, created on first use. */
    static Placed get(ServerLevel level) {
        // Each level has its own data storage, so every dimension gets its own store under this
        // name.
        return level.m_8895_().m_164861_(TYPE.load(), TYPE.create(), "vanilla_timber_placed");
    }

    /**
     * The arithmetic shift floors toward negative infinity. x=-17 gives chunk -2, and x=-1 gives
     * chunk -1, not 0.
     */
    private static long chunk(BlockPos pos) {
        return ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** Whether {@code s} is a trunk log or a branch. */
    public static boolean isLog(BlockState s) {
        return TreeTypes.forTrunk(s) != null || Wood.branch(s);
    }

    /** Marks {@code pos} as a player placed log. Bookkeeping only, no block update. */
    public static void add(ServerLevel level, BlockPos pos) {
        Placed data = get(level);
        LongOpenHashSet set =
                data.chunks.computeIfAbsent(chunk(pos), c -> new LongOpenHashSet());
        // The data is marked dirty only on a real insert, so re-adding a tracked position costs no
        // save.
        if (set.add(pos.m_121878_())) {
            data.m_77762_();
        }
    }
    /** Marks {@code pos} as a landed log. Bookkeeping only, no block update. */
    public static void addLanded(ServerLevel level, BlockPos pos) {
        Placed data = get(level);
        LongOpenHashSet set =
                data.landed.computeIfAbsent(chunk(pos), c -> new LongOpenHashSet());
        if (set.add(pos.m_121878_())) {
            data.m_77762_();
        }
    }

    /**
     * Forgets {@code pos} in both sets. @return whether {@code pos} was tracked in either.
     */
    public static boolean remove(ServerLevel level, BlockPos pos) {
        return (take(level, pos) != 0);
    }

    /**
     * Forgets {@code pos} in both sets. @return what was tracked: bit 0 for a placed log, bit 1 for a
     * landed log.
     */
    public static int take(ServerLevel level, BlockPos pos) {
        Placed data = get(level);
        // Both sets are always dropped, since neither call short-circuits. A position in both sets
        // gives 3.
        return (data.drop(data.chunks, pos) ? 1 : 0) | (data.drop(data.landed, pos) ? 2 : 0);
    }

    /**
     * Drops {@code pos} from one map, marking the data dirty when it was there. @return whether it
     * was tracked.
     */
    private boolean drop(Long2ObjectOpenHashMap<LongOpenHashSet> map, BlockPos pos) {
        long chunk = chunk(pos);
        LongOpenHashSet set = map.get(chunk);
        if (set != null && set.remove(pos.m_121878_())) {
            // Removing an emptied set keeps the no-empty-set rule and keeps saves small.
            if (set.isEmpty()) map.remove(chunk);
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * Whether {@code pos} is tracked as landed and still a log.
     */
    public static boolean landed(ServerLevel level, BlockPos pos) {
        return get(level).landedHolds(level, pos);
    }
    /**
     * Whether {@code pos} is protected: a tracked placed log while {@link Config.Key#PROTECT} is on,
     * or a landed log regardless of it.
     */
    public static boolean shielded(ServerLevel level, BlockPos pos) {
        Placed data = get(level);
        // && binds tighter than ||, so the landed check runs even with PROTECT off. With PROTECT
        // off, holds is not called and stale placed entries are not pruned here.
        return Config.on(Config.Key.PROTECT) && data.holds(level, pos)|| data.landedHolds(level, pos);
    }

    /**
     * {@link #landed} against this store; untracks the position once its block is no longer a log.
     */
    boolean landedHolds(ServerLevel level, BlockPos pos) {
        LongOpenHashSet set = landed.get(chunk(pos));
        if (set == null || !set.contains(pos.m_121878_())) return false;
        if (isLog(level.m_8055_(pos))) return true;
        // Only the landed set is pruned here; the placed set is left as it is.
        drop(landed, pos);
        return false;
    }

    /**
     * All landed positions on this level, unioned over chunks.
     */
    public static LongOpenHashSet allLanded(ServerLevel level) {
        LongOpenHashSet out = new LongOpenHashSet();
        // A fresh copy, so changing the result does not change the store.
        for (LongOpenHashSet set : get(level).landed.values()) out.addAll(set);
        return out;
    }

    /**
     * {@code true} while {@code pos} is a tracked placed log; untracks it and returns {@code false}
     * once the block there is no longer a log.
     */
    public static boolean has(ServerLevel level, BlockPos pos) {
        return get(level).holds(level, pos);
    }

    /** {@link #has} against this store. */
    boolean holds(ServerLevel level, BlockPos pos) {
        LongOpenHashSet set = chunks.get(chunk(pos));
        if (set == null || !set.contains(pos.m_121878_())) return false;
        if (isLog(level.m_8055_(pos))) return true;
        // Pruning goes through remove, so the position also leaves the landed set.
        remove(level, pos);
        return false;
    }

    /**
     * Every tracked placed position on this level, unioned over chunks.
     */
    public static LongOpenHashSet all(ServerLevel level) {
        LongOpenHashSet out = new LongOpenHashSet();
        for (LongOpenHashSet set : get(level).chunks.values()) out.addAll(set);
        return out;
    }
}
