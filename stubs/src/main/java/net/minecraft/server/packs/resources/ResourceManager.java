// Stand-in for the host game: the files of every resource or data pack, by id.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** The files under <root>/<namespace>/<path>/ in every namespace whose id passes the filter; ids hold the whole path. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** That file of every pack that has it, in pack order. */
    List<Resource> getResourceStack(ResourceLocation id);
}
