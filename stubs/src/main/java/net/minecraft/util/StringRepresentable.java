// Stand-in for the host game: a value with a name in data files.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.function.Supplier;

public interface StringRepresentable {
    /** Implementers name themselves under either name; each reads the other. */
    default String getSerializedName() { return m_7912_(); }

    default String m_7912_() { return getSerializedName(); }

    /** Reads an enum constant from its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return new Codec<>() {
            @Override public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
                return ops.getStringValue(input).flatMap(name -> {
                    for (E e : values.get()) if (e.getSerializedName().equals(name)) return DataResult.success(e);
                    return DataResult.error(() -> "Unknown element name: " + name);
                });
            }
        };
    }

    static <E extends Enum<E> & StringRepresentable> Codec<E> m_216439_(Supplier<E[]> values) { return fromEnum(values); }
}
