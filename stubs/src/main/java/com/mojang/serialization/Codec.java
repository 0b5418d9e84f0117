// Stand-in for DataFixerUpper (a library not served here): decodes a value from any data format, and encodes it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.LongStream;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** The value in the ops' format; a codec that only reads says so. */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return DataResult.error(() -> "Cannot encode " + value);
    }

    Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) { return DataResult.success(ops.createString(value)); }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) { return DataResult.success(ops.createInt(value)); }
    };

    Codec<Long> LONG = new Codec<>() {
        @Override public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::longValue); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long value) { return DataResult.success(ops.createLong(value)); }
    };

    Codec<Double> DOUBLE = new Codec<>() {
        @Override public <T> DataResult<Double> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::doubleValue); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Double value) { return DataResult.success(ops.createDouble(value)); }
    };

    Codec<LongStream> LONG_STREAM = new Codec<>() {
        @Override public <T> DataResult<LongStream> parse(DynamicOps<T> ops, T input) { return ops.getLongStream(input); }
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LongStream value) { return DataResult.success(ops.createLongList(value)); }
    };

    /**
     * Reads only: encoding falls to the default above and fails, unlike DataFixerUpper's range
     * codec, which writes the number.
     */
    static Codec<Integer> intRange(int min, int max) {
        return new Codec<>() {
            @Override public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).flatMap(n -> n.intValue() >= min && n.intValue() <= max
                        ? DataResult.success(n.intValue())
                        : DataResult.error(() -> "Value " + n + " outside of range [" + min + ":" + max + "]"));
            }
        };
    }

    /** A map with any keys the key codec writes as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<>() {
            @Override public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                // As with lists below, the first bad key or value ends the read with its error and
                // no partial map.
                return ops.getMapValues(input).flatMap(entries -> {
                    DataResult<Map<K, V>> out = DataResult.success(new LinkedHashMap<>());
                    for (Map.Entry<String, T> e : entries.entrySet()) {
                        out = out.flatMap(m -> keys.parse(ops, ops.createString(e.getKey())).flatMap(k -> values.parse(ops, e.getValue())
                                .map(v -> { m.put(k, v); return m; })));
                    }
                    return out;
                });
            }

            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                DataResult<T> out = DataResult.success(ops.emptyMap());
                for (Map.Entry<K, V> e : value.entrySet()) {
                    out = out.flatMap(m -> keys.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue)
                            .flatMap(k -> values.encodeStart(ops, e.getValue()).flatMap(v -> ops.mergeToMap(m, k, v))));
                }
                return out;
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                // The first element that fails ends the read with its error and keeps none of the
                // list; DataFixerUpper gathers every element's error and gives the good elements
                // back as a partial result.
                return ops.getStream(input).flatMap(items -> {
                    DataResult<List<A>> out = DataResult.success(new ArrayList<>());
                    for (T item : (Iterable<T>) items::iterator) {
                        out = out.flatMap(l -> codec.parse(ops, item).map(a -> { l.add(a); return l; }));
                    }
                    return out;
                });
            }

            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                DataResult<List<T>> out = DataResult.success(new ArrayList<>());
                for (A a : value) out = out.flatMap(l -> codec.encodeStart(ops, a).map(t -> { l.add(t); return l; }));
                return out.map(l -> ops.createList(l.stream()));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return ops.get(input, name).flatMap(v -> codec.parse(ops, v));
            }

            @Override public <T> DataResult<T> encode(DynamicOps<T> ops, A value, T map) {
                return codec.encodeStart(ops, value).flatMap(v -> ops.mergeToMap(map, name, v));
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, T input) {
                return ops.get(input, name).resultOrPartial(e -> {}).map(v -> codec.parse(ops, v).map(Optional::of))
                        .orElse(DataResult.success(Optional.empty()));
            }

            @Override public <T> DataResult<T> encode(DynamicOps<T> ops, Optional<A> value, T map) {
                return value.isEmpty() ? DataResult.success(map) : codec.fieldOf(name).encode(ops, value.get(), map);
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return optional.decode(ops, input).map(o -> o.orElse(fallback));
            }

            @Override public <T> DataResult<T> encode(DynamicOps<T> ops, A value, T map) {
                // The value is written even when it equals the fallback, where DataFixerUpper
                // leaves the field out in that case.
                return optional.encode(ops, Optional.of(value), map);
            }
        };
    }
}
