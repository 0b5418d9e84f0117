// Stand-in for the host game: a number in the game's save format, as an int, long or double.
package net.minecraft.nbt;

public record NumericTag(byte getId, Number getAsNumber) implements Tag {
    @Override public Tag copy() { return this; }

    @Override public String getAsString() { return getAsNumber.toString(); }
}
