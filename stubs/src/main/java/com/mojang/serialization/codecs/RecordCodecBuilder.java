// Stand-in for DataFixerUpper (a library not served here): builds the codec of a record from codecs of its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) { return builder.apply(new Instance<>()); }

    /**
     * group takes at most five fields in this stub, whereas DataFixerUpper's Instance takes up to
     * sixteen.
     */
    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> a) { return new P1<>(a); }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b) { return new P2<>(a, b); }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
                RecordCodecBuilder<O, T3> c) {
            return new P3<>(a, b, c);
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
                RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d) {
            return new P4<>(a, b, c, d);
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
                RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d, RecordCodecBuilder<O, T5> e) {
            return new P5<>(a, b, c, d, e);
        }
    }

    public interface Function3<T1, T2, T3, R> {
        R apply(T1 a, T2 b, T3 c);
    }

    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 a, T2 b, T3 c, T4 d);
    }

    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 a, T2 b, T3 c, T4 d, T5 e);
    }

    public record P1<O, T1>(RecordCodecBuilder<O, T1> a) {
        public Codec<O> apply(Instance<O> instance, Function<T1, O> make) {
            return codec(List.of(a), v -> make.apply((T1) v[0]));
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b) {
        public Codec<O> apply(Instance<O> instance, BiFunction<T1, T2, O> make) {
            return codec(List.of(a, b), v -> make.apply((T1) v[0], (T2) v[1]));
        }
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b, RecordCodecBuilder<O, T3> c) {
        public Codec<O> apply(Instance<O> instance, Function3<T1, T2, T3, O> make) {
            return codec(List.of(a, b, c), v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b, RecordCodecBuilder<O, T3> c,
            RecordCodecBuilder<O, T4> d) {
        public Codec<O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> make) {
            return codec(List.of(a, b, c, d), v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
            RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d, RecordCodecBuilder<O, T5> e) {
        public Codec<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> make) {
            return codec(List.of(a, b, c, d, e), v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    /** The record codec: every field decoded in turn, the first error ends the decode; encoding writes each field. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <O> Codec<O> codec(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> make) {
        return new Codec<>() {
            @Override public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).field.decode(ops, input);
                    // Decoding stops at the first field that fails and reports only that field's
                    // error, whereas DataFixerUpper's record codecs go on through the other fields
                    // and join all their errors.
                    if (r.result().isEmpty()) return (DataResult<O>) r;
                    values[i] = r.result().get();
                }
                return DataResult.success(make.apply(values));
            }

            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O value) {
                DataResult<T> out = DataResult.success(ops.emptyMap());
                for (RecordCodecBuilder f : fields) out = out.flatMap(m -> f.field.encode(ops, f.getter.apply(value), m));
                return out;
            }
        };
    }
}
