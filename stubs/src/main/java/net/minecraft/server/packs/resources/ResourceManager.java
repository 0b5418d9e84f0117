// Stand-in for the host game: the files of every data pack, by id.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The files under data/<namespace>/<path>/ in every namespace whose id passes the filter; ids hold the whole path. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
