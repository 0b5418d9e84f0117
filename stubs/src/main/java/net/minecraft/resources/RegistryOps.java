// Stand-in for the host game: a data format's ops made with the registries' lookup; reads and writes as the format's
// own ops do (the stand-in's registries are global, so it keeps no lookup).
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> ops;

    private RegistryOps(DynamicOps<T> ops) { this.ops = ops; }

    /**
     * These ops offer codecs no registry entries, which the game's ops give them from this lookup.
     */
    public static <T> RegistryOps<T> create(DynamicOps<T> ops, HolderLookup.Provider lookup) { return new RegistryOps<>(ops); }
    public static <T> RegistryOps<T> m_255058_(DynamicOps<T> ops, HolderLookup.Provider lookup) { return create(ops, lookup); }

    @Override public DataResult<String> getStringValue(T input) { return ops.getStringValue(input); }
    @Override public DataResult<Number> getNumberValue(T input) { return ops.getNumberValue(input); }
    @Override public DataResult<T> get(T input, String key) { return ops.get(input, key); }
    @Override public DataResult<Stream<T>> getStream(T input) { return ops.getStream(input); }
    @Override public DataResult<LongStream> getLongStream(T input) { return ops.getLongStream(input); }
    @Override public DataResult<Map<String, T>> getMapValues(T input) { return ops.getMapValues(input); }
    @Override public T createString(String value) { return ops.createString(value); }
    @Override public T createInt(int value) { return ops.createInt(value); }
    @Override public T createLong(long value) { return ops.createLong(value); }
    @Override public T createDouble(double value) { return ops.createDouble(value); }
    @Override public T createList(Stream<T> values) { return ops.createList(values); }
    @Override public T createLongList(LongStream values) { return ops.createLongList(values); }
    @Override public T emptyMap() { return ops.emptyMap(); }
    @Override public DataResult<T> mergeToMap(T map, String key, T value) { return ops.mergeToMap(map, key, value); }
}
