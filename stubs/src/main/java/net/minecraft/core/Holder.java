// Stand-in for the host game: a registry entry, which knows the tags it is in.
package net.minecraft.core;

import java.util.function.Predicate;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    default T m_203334_() { return value(); }

    boolean is(TagKey<T> tag);

    final class Reference<T> implements Holder<T> {
        private final T value;
        private final Predicate<TagKey<T>> tags;

        public Reference(T value, Predicate<TagKey<T>> tags) {
            this.value = value;
            this.tags = tags;
        }

        @Override public T value() { return value; }

        @Override public boolean is(TagKey<T> tag) { return tags.test(tag); }
    }
}
