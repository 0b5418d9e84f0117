package io.github.evmefen.vanillatimber.server;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * How much of each tree is already off. Keyed by the trunk base; each base holds a list of cut layers.
 *
 *  Cell:  { pos: <long>, n: <int> }   a log cut into, and how many times
 *  Entry: { base: <long>, last: <long>, chops: <int>, needed: <int>, cells: [Cell, ...] }
 *  Saved: { format: <int>, trees: [Entry, ...] }
 */
public final class ChopData extends SavedData {
    /**
     * Always written as the format value; the value read back is not used.
     */
    static final int FORMAT = 2;

    /** One cut layer of one tree: its base, the last cut position, the chops taken and needed, and its cells. */
    static final class Entry {
        final long base;
        long last;
        int chops;
        int needed;
        final LongLinkedOpenHashSet cells = new LongLinkedOpenHashSet();

        /**
         * The n of each saved cell is not read back; the entry's chops stands for all of them.
         */
        Entry(long base, long last, int chops, int needed, List<Cell> saved) {
            this.base = base;
            this.last = last;
            this.chops = chops;
            this.needed = needed;
            // Only saved cells on the same height as last belong to this layer.
            int y = BlockPos.m_122008_(last);
            // With last at y=64, saved cells at y=64 and y=65 keep only the y=64 one.
            for (Cell c : saved) if (BlockPos.m_122008_(c.pos()) == y) cells.add(c.pos());
            if (cells.isEmpty()) cells.add(last); // every entry has at least the cell that started it
        }

        List<Cell> cellList() {
            List<Cell> out = new ArrayList<>(cells.size());
            // Every cell is written with the entry's chop count, not a count of its own.
            for (long c : cells) out.add(new Cell(c, chops));
            return out;
        }

        boolean overlaps(long[] layer) {
            for (long c : layer) if (cells.contains(c)) return true;
            return false;
        }
    }

    record Cell(long pos, int n) {}

    private static final Codec<Cell> CELL = RecordCodecBuilder.create(instance -> instance.group(
        Codec.LONG.fieldOf("pos").forGetter(Cell::pos),
        Codec.INT.fieldOf("n").forGetter(Cell::n)
    ).apply(instance, Cell::new));

    private static final Codec<Entry> ENTRY = RecordCodecBuilder.create(instance -> instance.group(
        Codec.LONG.fieldOf("base").forGetter(e -> e.base),
        Codec.LONG.fieldOf("last").forGetter(e -> e.last),
        Codec.INT.fieldOf("chops").forGetter(e -> e.chops),
        Codec.INT.fieldOf("needed").forGetter(e -> e.needed),
        CELL.listOf().optionalFieldOf("cells", List.of()).forGetter(Entry::cellList)
    ).apply(instance, Entry::new));

    /**
     * A missing format or trees field loads as an empty store rather than failing.
     */
    private static final Codec<ChopData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.INT.optionalFieldOf("format", FORMAT).forGetter(d -> FORMAT),
        ENTRY.listOf().optionalFieldOf("trees", List.of()).forGetter(ChopData::all)
    ).apply(instance, (format, trees) -> new ChopData(trees)));

    private static final SavedCodec.Factory<ChopData> TYPE = new SavedCodec.Factory<>(
        () -> new ChopData(List.of()),
        (tag, lookup) -> SavedCodec.load(CODEC, tag, lookup, () -> new ChopData(List.of())),
        null
    );

    /** Writes the codec's output into the save tag. */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        return SavedCodec.save(CODEC, this, tag, null);
    }

    /** Test hook: parses a JSON save and returns, per entry, its chop count followed by its cells. */
    public static List<long[]> selfTestOldFormat(String json) {
        List<long[]> out = new ArrayList<>();
        // Throws if the JSON does not parse. Each row is chops, then cells in insertion order:
        // chops 3 with cells c1, c2 gives [3, c1, c2].
        for (Entry e : CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).result().orElseThrow().all()) {
            long[] row = new long[e.cells.size() + 1];
            row[0] = e.chops;
            int k = 1;
            for (long c : e.cells) row[k++] = c;
            out.add(row);
        }
        return out;
    }

    /** Keyed by trunk base; every entry of a base is one cut layer of that tree. */
    private final Long2ObjectOpenHashMap<List<Entry>> trees = new Long2ObjectOpenHashMap<>();

    private ChopData(List<Entry> saved) {
        for (Entry e : saved) {
            List<Entry> cuts = trees.computeIfAbsent(e.base, key -> new ArrayList<>());
            boolean clash = false;
            // A loaded layer sharing any cell with an earlier layer of the same base is dropped,
            // so the first one in the save wins.
            for (Entry o : cuts) clash |= o.overlaps(e.cells.toLongArray());
            if (!clash) cuts.add(e);
        }
    }

    static ChopData get(ServerLevel level) {
        // One store per level, created empty when none is saved.
        return level.m_8895_().m_164861_(TYPE.load(), TYPE.create(), "vanilla_timber_chops");
    }

    /** The cut layer under this base that overlaps the given layer, or null. */
    Entry find(long base, long[] layer) {
        List<Entry> cuts = trees.get(base);
        if (cuts == null) return null;
        // When several layers overlap, the first one added is returned.
        for (Entry e : cuts) if (e.overlaps(layer)) return e;
        return null;
    }

    List<Entry> of(long base) {
        List<Entry> cuts = trees.get(base);
        // Returns a copy, so callers can create or remove layers while iterating it.
        return cuts == null ? List.of() : new ArrayList<>(cuts);
    }

    Entry create(long base, long last) {
        // A new layer starts at zero chops with one needed and holds only its starting cell.
        Entry e = new Entry(base, last, 0, 1, List.of());
        trees.computeIfAbsent(base, key -> new ArrayList<>()).add(e);
        m_77762_();
        return e;
    }

    void remove(Entry e) {
        List<Entry> cuts = trees.get(e.base);
        // An entry not in the store leaves it unchanged and not marked dirty.
        if (cuts == null || !cuts.remove(e)) return;
        // Drops the base key once its last layer is gone, so no empty list is kept or saved.
        if (cuts.isEmpty()) trees.remove(e.base);
        m_77762_();
    }

    List<Entry> all() {
        List<Entry> out = new ArrayList<>();
        for (List<Entry> cuts : trees.values()) out.addAll(cuts);
        return out;
    }
}
