// Stand-in for DataFixerUpper (a library not served here): decodes one field of a map and writes it into one.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    /** The map with this field added. */
    public abstract <T> DataResult<T> encode(DynamicOps<T> ops, A value, T map);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }
}
