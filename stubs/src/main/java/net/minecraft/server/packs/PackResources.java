// Stand-in for the host game: the files of one pack, a folder with data/ and assets/ in it.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class PackResources implements AutoCloseable {
    private final Path root;

    public PackResources(Path root) { this.root = root; }

    /** The file at <type>/<namespace>/<path>, or null when the pack has none. */
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation id) {
        Path file = root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override public void close() {}
}
