// Stand-in for the NeoForge loader: a loaded mod.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

public record ModContainer(IModInfo getModInfo) {
    /** Something the mod hands the loader, such as its config screen; the stand-in has no mods list to open it from, so nothing is kept. */
    public <T> void registerExtensionPoint(Class<T> point, T extension) {}
}
