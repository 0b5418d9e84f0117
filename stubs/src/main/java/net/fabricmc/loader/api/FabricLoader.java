// Stand-in for the Fabric loader: the mods the stand-in loader loaded, with their metadata, and the config folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

import standin.loader.Mods;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The game directory's config folder; the game directory is -Dstandin.gameDir (default "run"). */
    public Path getConfigDir() { return Path.of(System.getProperty("standin.gameDir", "run"), "config"); }

    public boolean isModLoaded(String id) { return getModContainer(id).isPresent(); }

    public Optional<ModContainer> getModContainer(String id) {
        return getAllMods().stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
    }

    public Collection<ModContainer> getAllMods() {
        return Mods.loaded().stream().map(m -> new ModContainer(new ModMetadata(m.id(), m.name(), new Version(m.version())))).toList();
    }
}
