// Stand-in for the host game: lookups of registry entries, handed to codecs through registry ops.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

public interface HolderLookup {
    /** The game's registries together; codecs that name registry entries read them through its ops. */
    interface Provider {
        default <T> RegistryOps<T> createSerializationContext(DynamicOps<T> ops) { return RegistryOps.create(ops, this); }
    }
}
