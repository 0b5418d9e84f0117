// Stand-in for the Forge loader: what a mod hands the loader while it is constructed, such as its config screen.
package net.minecraftforge.fml;

import java.util.function.Supplier;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModLoadingContext() {}

    public static ModLoadingContext get() { return INSTANCE; }

    /** The stand-in has no mods list to open a config screen from, so nothing is kept. */
    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {}
}
