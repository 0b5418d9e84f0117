// Stand-in for the host game: a registry entry, which knows the tags it is in.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);
}
