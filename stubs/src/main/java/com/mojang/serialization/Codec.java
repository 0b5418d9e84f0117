// Stand-in for DataFixerUpper (a library not served here): decodes a value from any data format.
package com.mojang.serialization;

import java.util.Optional;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
    };

    static Codec<Integer> intRange(int min, int max) {
        return new Codec<>() {
            @Override public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).flatMap(n -> n.intValue() >= min && n.intValue() <= max
                        ? DataResult.success(n.intValue())
                        : DataResult.error(() -> "Value " + n + " outside of range [" + min + ":" + max + "]"));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return ops.get(input, name).flatMap(v -> codec.parse(ops, v));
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
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return optional.decode(ops, input).map(o -> o.orElse(fallback));
            }
        };
    }
}
