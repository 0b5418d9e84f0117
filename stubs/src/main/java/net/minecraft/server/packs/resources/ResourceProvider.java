// Stand-in for the host game: finds resources by id.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException;
}
