// Stand-in for the host game: an array of longs in the game's save format.
package net.minecraft.nbt;

import java.util.Arrays;

public record LongArrayTag(long[] getAsLongArray) implements Tag {
    @Override public byte getId() { return 12; }

    @Override public Tag copy() { return new LongArrayTag(getAsLongArray.clone()); }

    @Override public String getAsString() { return Arrays.toString(getAsLongArray); }

    /** In the game's text form: [L;1L,2L]. */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (long l : getAsLongArray) b.append(b.length() > 3 ? "," : "").append(l).append('L');
        return b.append(']').toString();
    }
}
