// Stand-in for the host game: data a level keeps with its save. Both generations of the game's API are here: data
// that writes itself with save(tag) and is read by a function, and data that writes itself with save(tag, registries)
// and is read through a Factory.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.datafix.DataFixTypes;

public abstract class SavedData {
    private boolean dirty;

    /** How one kind of saved data is made empty and read from its tag. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
            DataFixTypes type) {}

    /** The data into a tag, in the older form; data that writes itself the newer way leaves it as it is. */
    public CompoundTag save(CompoundTag tag) { return tag; }
    public CompoundTag m_7176_(CompoundTag tag) { return save(tag); }

    /** The data into a tag; the storage saves every data through here. */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) { return m_7176_(tag); }

    public void setDirty() { setDirty(true); }
    public void m_77762_() { setDirty(); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
