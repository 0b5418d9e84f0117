// Stand-in for the host game: an invisible entity that only holds data (datapacks leave them as markers).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Marker extends Entity {
    /** What a data pack keeps in it. */
    public CompoundTag data = new CompoundTag();

    public Marker(Level level) { super(level); }

    @Override public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag).put("data", data.copy());
        return tag;
    }
}
