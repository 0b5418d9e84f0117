// Stand-in for the host game: a list of values in the game's save format.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return 9; }

    @Override public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : this) out.add(t.copy());
        return out;
    }

    @Override public String getAsString() { return toString(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (Tag t : this) b.append(b.length() > 1 ? "," : "").append(t);
        return b.append(']').toString();
    }
}
