// Stand-in for the NeoForge loader: a loaded mod, with what it handed the loader (such as its config screen).
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

public record ModContainer(IModInfo getModInfo) {
    /** Each mod's extensions by their point; a container is made anew for each lookup, so they are kept by mod id. */
    private static final Map<String, Map<Class<?>, Object>> EXTENSIONS = new HashMap<>();

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        EXTENSIONS.computeIfAbsent(getModInfo.getModId(), id -> new HashMap<>()).put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(EXTENSIONS.getOrDefault(getModInfo.getModId(), Map.of()).get(point)));
    }
}
