// Stand-in for the host game: the client's resources, read from assets/<namespace>/<path> on the class path.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.net.URL;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager implements ResourceProvider {
    @Override
    public Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        if (url == null) throw new FileNotFoundException(id.toString());
        return new Resource(url);
    }
}
