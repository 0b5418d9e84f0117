// Stand-in for the host game: the packs the game and the mods bring, read from the class path's data/ (server)
// or assets/ (client) folders, and the world's data packs in use.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;

public final class MultiPackResourceManager implements ResourceManager {
    private final List<Path> roots;

    /** One pack per class path folder that holds a data/ folder; later packs win on the same id. */
    public MultiPackResourceManager() { this("data"); }

    /** The class path's data, then the data/ folder of each of these packs. */
    public MultiPackResourceManager(Collection<Pack> packs) {
        this("data");
        for (Pack p : packs) roots.add(p.root().resolve("data"));
    }

    /** One pack per class path folder that holds the given folder (data or assets). */
    public MultiPackResourceManager(String folder) {
        try {
            roots = Collections.list(MultiPackResourceManager.class.getClassLoader().getResources(folder)).stream()
                    .filter(u -> u.getProtocol().equals("file")).map(MultiPackResourceManager::path).collect(Collectors.toCollection(ArrayList::new));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path path(URL url) {
        try {
            return Path.of(url.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** That file of every pack that has it, in pack order. */
    @Override public List<Resource> getResourceStack(ResourceLocation id) {
        List<Resource> out = new ArrayList<>();
        for (Path root : roots) {
            Path f = root.resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(f)) out.add(new Resource(f));
        }
        return out;
    }

    /** That file of the last pack that has it. */
    @Override public Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
        List<Resource> stack = getResourceStack(id);
        if (stack.isEmpty()) throw new FileNotFoundException(id.toString());
        return stack.get(stack.size() - 1);
    }

    @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Path root : roots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            ResourceLocation id = ResourceLocation.tryParse(ns.getFileName() + ":"
                                    + ns.relativize(f).toString().replace('\\', '/'));
                            if (id != null && filter.test(id)) out.put(id, new Resource(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
