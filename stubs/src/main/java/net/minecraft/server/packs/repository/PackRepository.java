// Stand-in for the host game: the data packs the server has, and those in use: a world's own packs are the folders in
// its datapacks/ folder, by id "file/<name>", in use unless disabled in it.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class PackRepository {
    private final List<Pack> selected = new ArrayList<>();

    public Collection<Pack> getSelectedPacks() { return selected; }

    /** Looks for the world's packs again (none for a world with no folder); those not disabled are in use, by name. */
    public void reload(Path world, Set<String> disabled) {
        selected.clear();
        if (world == null || !Files.isDirectory(world.resolve("datapacks"))) return;
        try (Stream<Path> packs = Files.list(world.resolve("datapacks"))) {
            for (Path p : packs.filter(Files::isDirectory).sorted().toList()) {
                Pack pack = new Pack("file/" + p.getFileName(), p);
                if (!disabled.contains(pack.getId())) selected.add(pack);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
