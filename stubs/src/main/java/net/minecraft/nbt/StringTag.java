// Stand-in for the host game: a string in the game's save format.
package net.minecraft.nbt;

public record StringTag(String getAsString) implements Tag {
    @Override public byte getId() { return 8; }

    @Override public Tag copy() { return this; }
}
