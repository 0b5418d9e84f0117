// Stand-in for the host game: a registry entry, which knows the tags it is in.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    /** A value held outside any registry, so in no tag. */
    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            @Override public T value() { return value; }
            @Override public boolean is(TagKey<T> tag) { return false; }
        };
    }
}
