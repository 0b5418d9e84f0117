// Stand-in for the host game: the server's command storage, a compound tag per id, kept with the world.
package net.minecraft.world.level.storage;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class CommandStorage {
    /** The world's store: each storage's tag by its id. */
    private final Map<String, CompoundTag> store;

    public CommandStorage(Map<String, CompoundTag> store) { this.store = store; }

    /** The storage's tag, empty when nothing was written to it. */
    public CompoundTag get(ResourceLocation id) {
        CompoundTag tag = store.get(id.toString());
        return tag == null ? new CompoundTag() : tag;
    }
    public CompoundTag m_78044_(ResourceLocation id) { return get(id); }

    public void set(ResourceLocation id, CompoundTag tag) { store.put(id.toString(), tag); }
    public void m_78046_(ResourceLocation id, CompoundTag tag) { set(id, tag); }
}
