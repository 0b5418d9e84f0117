// Stand-in for the Forge loader: the game's folders; the game directory is -Dstandin.gameDir (default "run").
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String folder;

    FMLPaths(String folder) { this.folder = folder; }

    public Path get() { return Path.of(System.getProperty("standin.gameDir", "run"), folder); }
}
