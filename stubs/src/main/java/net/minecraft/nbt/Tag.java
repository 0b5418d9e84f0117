// Stand-in for the host game: a value of the game's save format (NBT).
package net.minecraft.nbt;

public interface Tag {
    /** The type id: 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 12 long array. */
    byte getId();

    Tag copy();

    String getAsString();
    default String m_7916_() { return getAsString(); }
}
