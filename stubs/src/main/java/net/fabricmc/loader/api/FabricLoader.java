// Stand-in for the Fabric loader: where the game keeps its mods' config files.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The game directory's config folder; the game directory is -Dstandin.gameDir (default "run"). */
    public Path getConfigDir() { return Path.of(System.getProperty("standin.gameDir", "run"), "config"); }
}
