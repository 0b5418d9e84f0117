// Stand-in for the host game: the data packs' functions; a function tag lists the functions that run for it.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class ServerFunctionManager {
    private final ResourceManager data;

    public ServerFunctionManager(ResourceManager data) { this.data = data; }

    /**
     * The function ids a function tag lists: data/<ns>/tags/function/<path>.json of every pack, merged in pack order
     * (a file with "replace": true drops what earlier packs listed); "#id" values bring in that tag's functions.
     */
    public Collection<ResourceLocation> getTag(ResourceLocation tag) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (Resource r : data.getResourceStack(new ResourceLocation(tag.getNamespace(), "tags/function/" + tag.getPath() + ".json"))) {
            try (Reader in = r.openAsReader()) {
                Registry.readTag(in, out, v -> v.startsWith("#") ? getTag(ResourceLocation.parse(v.substring(1))) : List.of(ResourceLocation.parse(v)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
    public Collection<ResourceLocation> m_214331_(ResourceLocation tag) { return getTag(tag); }

    /** The commands of the function data/<ns>/function/<path>.mcfunction, one a line (blank lines and # comments left out). */
    public Optional<List<String>> get(ResourceLocation function) {
        List<Resource> files = data.getResourceStack(new ResourceLocation(function.getNamespace(), "function/" + function.getPath() + ".mcfunction"));
        if (files.isEmpty()) return Optional.empty();
        List<String> commands = new ArrayList<>();
        try (BufferedReader in = files.get(files.size() - 1).openAsReader()) {
            for (String line : in.lines().toList()) {
                if (!line.isBlank() && !line.strip().startsWith("#")) commands.add(line.strip());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Optional.of(commands);
    }
}
