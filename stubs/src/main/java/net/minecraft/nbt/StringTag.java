// Stand-in for the host game: a string in the game's save format.
package net.minecraft.nbt;

public record StringTag(String getAsString) implements Tag {
    @Override public byte getId() { return 8; }

    @Override public Tag copy() { return this; }

    @Override public String toString() { return quote(getAsString); }

    /** The string in quotes, single ones when it holds double ones, with its quotes and backslashes escaped. */
    static String quote(String s) {
        String q = s.contains("\"") && !s.contains("'") ? "'" : "\"";
        return q + s.replace("\\", "\\\\").replace(q, "\\" + q) + q;
    }
}
