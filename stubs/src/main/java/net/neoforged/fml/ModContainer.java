// Stand-in for the NeoForge loader: a loaded mod.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforgespi.language.IModInfo;

public record ModContainer(IModInfo getModInfo) {
    private static final Map<String, Map<Class<?>, Object>> EXTENSIONS = new HashMap<>();

    /** Something the mod hands the loader, such as its config screen. */
    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        EXTENSIONS.computeIfAbsent(getModInfo.getModId(), id -> new HashMap<>()).put(point, extension);
    }
}
