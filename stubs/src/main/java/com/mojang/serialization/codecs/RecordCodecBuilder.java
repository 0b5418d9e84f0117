// Stand-in for DataFixerUpper (a library not served here): builds the codec of a record from codecs of its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) { this.field = field; }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) { return builder.apply(new Instance<>()); }

    public static final class Instance<O> {
        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
                RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d, RecordCodecBuilder<O, T5> e) {
            return new P5<>(a, b, c, d, e);
        }
    }

    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 a, T2 b, T3 c, T4 d, T5 e);
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
            RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d, RecordCodecBuilder<O, T5> e) {
        /** The record codec: every field decoded in turn, the first error ends the decode. */
        public Codec<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> make) {
            return new Codec<>() {
                @Override public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                    return a.field.decode(ops, input).flatMap(v1 -> b.field.decode(ops, input)
                            .flatMap(v2 -> c.field.decode(ops, input).flatMap(v3 -> d.field.decode(ops, input)
                            .flatMap(v4 -> e.field.decode(ops, input).map(v5 -> make.apply(v1, v2, v3, v4, v5))))));
                }
            };
        }
    }
}
