// Stand-in for the host game: a number in the game's save format, as a byte, int, long or double.
package net.minecraft.nbt;

public record NumericTag(byte getId, Number getAsNumber) implements Tag {
    @Override public Tag copy() { return this; }

    @Override public String getAsString() { return getAsNumber.toString(); }

    /** In the game's text form: 1b, 1, 1L, 1.0d. */
    @Override public String toString() { return getAsNumber + (getId == 1 ? "b" : getId == 4 ? "L" : getId == 6 ? "d" : ""); }
}
