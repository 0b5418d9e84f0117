// Stand-in for the Forge loader: what a mod hands the loader while it is constructed, such as its config screen.
package net.minecraftforge.fml;

import java.util.function.Supplier;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    private ModLoadingContext() {}

    public static ModLoadingContext get() { return INSTANCE; }

    /** The loader sets the mod whose constructor runs now. */
    public void setActiveContainer(ModContainer container) { active = container; }

    /** Kept with the mod being constructed, for the mods list to ask for. */
    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) { active.registerExtensionPoint(point, extension); }
}
