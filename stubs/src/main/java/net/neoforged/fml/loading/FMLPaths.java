// Stand-in for the NeoForge loader: the game's folders; the game directory is -Dstandin.gameDir (default "run").
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String folder;

    FMLPaths(String folder) { this.folder = folder; }

    public Path get() { return Path.of(System.getProperty("standin.gameDir", "run"), folder); }
}
