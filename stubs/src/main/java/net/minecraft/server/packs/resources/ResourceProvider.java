// Stand-in for the host game: finds resources by id.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException;

    /** The resource, or nothing when no pack has it. */
    default Optional<Resource> getResource(ResourceLocation id) {
        try {
            return Optional.of(getResourceOrThrow(id));
        } catch (FileNotFoundException e) {
            return Optional.empty();
        }
    }
    default Optional<Resource> m_213713_(ResourceLocation id) { return getResource(id); }
}
