// Stand-in for the host game: reads and writes the game's save format for codecs.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    public static final NbtOps f_128958_ = INSTANCE;

    private NbtOps() {}

    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<Tag> get(Tag input, String key) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + input);
        Tag t = c.get(key);
        return t == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(t);
    }

    @Override public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(l.stream());
        if (input instanceof LongArrayTag a) return DataResult.success(Arrays.stream(a.getAsLongArray()).mapToObj(this::createLong));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<LongStream> getLongStream(Tag input) {
        if (input instanceof LongArrayTag a) return DataResult.success(Arrays.stream(a.getAsLongArray()));
        // A list element that is not a NumericTag throws ClassCastException here, while the game's
        // ops give an error result.
        return getStream(input).map(s -> s.mapToLong(t -> ((NumericTag) t).getAsNumber().longValue()));
    }

    @Override public DataResult<Map<String, Tag>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) out.put(k, c.get(k));
        return DataResult.success(out);
    }

    @Override public Tag createString(String value) { return new StringTag(value); }
    @Override public Tag createInt(int value) { return new NumericTag((byte) 3, value); }
    @Override public Tag createLong(long value) { return new NumericTag((byte) 4, value); }
    @Override public Tag createDouble(double value) { return new NumericTag((byte) 6, value); }

    @Override public Tag createList(Stream<Tag> values) {
        ListTag l = new ListTag();
        values.forEach(l::add);
        return l;
    }

    @Override public Tag createLongList(LongStream values) { return new LongArrayTag(values.toArray()); }

    @Override public Tag emptyMap() { return new CompoundTag(); }

    @Override public DataResult<Tag> mergeToMap(Tag map, String key, Tag value) {
        // The game also accepts its empty end tag here and starts a fresh compound from it, where
        // this gives an error.
        if (!(map instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + map);
        CompoundTag out = c.copy();
        out.put(key, value);
        return DataResult.success(out);
    }
}
