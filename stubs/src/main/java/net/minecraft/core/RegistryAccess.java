// Stand-in for the host game: the registries a world is made with, by their keys.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key);
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<E>> key) { return registryOrThrow(key); }
}
