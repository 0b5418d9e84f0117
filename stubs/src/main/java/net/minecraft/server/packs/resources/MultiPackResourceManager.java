// Stand-in for the host game: the data of the packs the game and the mods bring, read from the class path's data/ folders.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public final class MultiPackResourceManager implements ResourceManager {
    private final List<Path> roots;

    /** One pack per class path folder that holds a data/ folder; later packs win on the same id. */
    public MultiPackResourceManager() {
        try {
            roots = Collections.list(MultiPackResourceManager.class.getClassLoader().getResources("data")).stream()
                    .filter(u -> u.getProtocol().equals("file")).map(MultiPackResourceManager::path).toList();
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
