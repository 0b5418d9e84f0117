package io.github.evmefen.profetsettings;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Platform-independent registry of mod settings plus helpers shared by every
 * loader wrapper: version lookup, environment info and the settings screen.
 */
public final class ProfetSettings {
    public static final String ID = "profet_settings";
    public static final Logger LOG = LoggerFactory.getLogger("Profet Settings");

    /** A loaded mod, as shown by the diagnostics screen. */
    public record ModEntry(String id, String name, String version) {}

    /** Snapshot of the environment the mod is running in, shown by diagnostics. */
    public interface EnvInfo {
        String loaderName();
        String loaderVersion();
        List<ModEntry> mods();
    }

    private static final Map<String, Supplier<ModDef>> MODS = new LinkedHashMap<>();
    /**
     * Defaults until a loader wrapper calls versionSource or envSource, so versions read as "" and
     * the loader as "Unknown".
     */
    private static Function<String, String> versions = id -> "";
    private static EnvInfo env = new EnvInfo() {
        public String loaderName() { return "Unknown"; }
        public String loaderVersion() { return ""; }
        public List<ModEntry> mods() { return List.of(); }
    };

    /** Opens a URL in the user's browser. */
    public static Consumer<URI> uriOpener = uri -> Util.getPlatform().openUri(uri);

    /**
     * Can be overridden with the profet_settings.reportUrl system property.
     */
    public static String reportEndpoint = System.getProperty("profet_settings.reportUrl",
            "https://reports.example/v1/report");

    private ProfetSettings() {}

    /** Registers a mod's settings definition under its mod id. */
    public static synchronized void register(String modId, Supplier<ModDef> def) {
        // Registering an id again replaces its definition.
        MODS.put(modId, def);
    }

    public static synchronized boolean isEmpty() {
        return MODS.isEmpty();
    }

    /** Builds a new settings screen, or returns the parent when no mod has settings. */
    public static Screen screen(Screen parent, String highlightedMod) {
        List<ModDef> mods = build();
        // Returning the parent itself lets callers open the result without checking for an empty
        // registry.
        return mods.isEmpty() ? parent : new ProfetSettingsScreen(parent, mods, highlightedMod);
    }

    /** Clears the local bug/feature-request state, for testing. */
    public static void debugResetBugState() {
        // A failed delete is ignored, and the state is still reloaded.
        try { Files.deleteIfExists(BugState.file()); } catch (IOException ignored) {}
        BugState.reload();
    }

    /** Reloads the bug state. */
    public static void debugReloadBugState() {
        BugState.reload();
    }

    /** Rebuilds a mod's config from its registered definition. */
    static synchronized ModDef rebuild(String modId) {
        Supplier<ModDef> factory = MODS.get(modId);
        if (factory == null) return null;
        // LinkageError is caught as well as RuntimeException, so a definition whose classes fail
        // to link is logged. Callers get null for that case and for an unregistered id.
        try { return withExtra(factory.get()); } catch (RuntimeException | LinkageError ex) {
            LOG.error("Could not rebuild the settings of {}", modId, ex);
            return null;
        }
    }

    /** Debug-only: sets the lock-all note. */
    public static void debugLockAll(String note) { lockAll = note; }

    static String lockAll;
    private static String extraMod;
    private static Setting[] extra = new Setting[0];

    /** Injects extra settings into one mod's screen as a "Test" group. */
    public static void debugExtra(String modId, Setting... settings) {
        extraMod = modId; extra = settings;
    }

    public static final String KOFI = "https://ko-fi.com/example-author";

    private static ModDef withExtra(ModDef def) {
        if (def.id.equals(extraMod) && extra.length > 0) {
            // Index 0 puts the injected "Test" group above the mod's own groups.
            def.groups.add(0, new ModDef.Group("Test", List.of(extra)));
        }
        // The menu-button group is appended only when no group already holds the ID +
        // ".menuButton" key. Both additions write into def.groups, so the definition must supply a
        // mutable list.
        if (def.groups.stream().noneMatch(g -> g.items().stream().anyMatch(s -> s.key.equals(ID + ".menuButton")))) {
            def.groups.add(new ModDef.Group(I18n.get(ID + ".menu.group"), List.of(MenuButton.setting())));
        }
        return def;
    }

    static List<ModDef> mods() {
        return build();
    }

    public static boolean isScreen(Screen screen) {
        return screen instanceof ProfetSettingsScreen;
    }

    /**
     * Shares the class lock with register, so the map cannot change while it is iterated.
     */
    private static synchronized List<ModDef> build() {
        List<ModDef> out = new ArrayList<>();
        for (Map.Entry<String, Supplier<ModDef>> entry : MODS.entrySet()) {
            try {
                out.add(withExtra(entry.getValue().get()));
            } catch (RuntimeException | LinkageError ex) {
                // One mod's broken registration must not take the whole settings screen down with it.
                LOG.error("Could not build the settings of {}", entry.getKey(), ex);
            }
        }
        // Screen order follows display name, not registration order.
        out.sort(Comparator.comparing(m -> m.name));
        return out;
    }

    /** Mod version without the "+" build suffix. */
    public static String modVersion(String modId) {
        // split takes a regex, so the plus is escaped. "1.4.2+mc1.20.1" gives "1.4.2"; an unknown
        // mod's "" gives "" rather than throwing.
        return versions.apply(modId).split("\\+")[0];
    }

    public static void versionSource(Function<String, String> source) {
        versions = source;
    }

    public static void envSource(EnvInfo info) {
        env = info;
    }

    public static EnvInfo env() {
        return env;
    }
}
