package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** A mod's page in the settings hub: its settings in groups, presets, preview scenes and where reports go.
 *  Built by the mod's registered factory each time the hub opens. */
public final class ModDef {
    public final String id;
    public final String name;
    /** The name for a narrow mod rail. */
    public final String shortName;
    public final String version;
    public final String tagline;
    /** The mod's icon, a resource id such as "vanilla_timber:icon.png". */
    public final String icon;
    /** "owner/repo" that reports go to; "" for none. */
    public String issuesRepo = "";
    public final List<Group> groups = new ArrayList<>();
    public final List<Preset> presets = new ArrayList<>();
    /** Runs after any setting of this mod changes: the mod saves here. */
    public Runnable onChange = () -> {};
    /** Captures the current values; the returned action puts them back (Cancel). */
    public Supplier<Runnable> snapshot = this::capture;
    Supplier<String> diagnostics = () -> "";
    private Supplier<String> locked = () -> null;
    final Map<String, Function<ModDef, Preview>> scenes = new HashMap<>();
    /** Preset name to its scene kind and note. */
    final Map<String, String[]> presetScenes = new HashMap<>();

    public record Group(String name, List<Setting> items) {}

    /** A named set of values; keys a mod's settings do not name keep their default. */
    public record Preset(String name, Map<String, Object> values) {}

    public ModDef(String id, String name, String shortName, String version, String tagline, String icon) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.version = version;
        this.tagline = tagline;
        this.icon = icon;
    }

    public ModDef issues(String repo) {
        issuesRepo = repo;
        return this;
    }

    /** Extra text for bug reports. */
    public ModDef diagnostics(Supplier<String> text) {
        diagnostics = text;
        return this;
    }

    /** A note shown above the rows while they cannot be changed, or null. */
    public ModDef locked(Supplier<String> note) {
        locked = note;
        return this;
    }

    public ModDef group(String name, Setting... items) {
        for (Setting s : items) s.owner = this;
        groups.add(new Group(name, List.of(items)));
        return this;
    }

    /** A preset from key and value pairs: booleans, numbers, and option indexes for choices. */
    public ModDef preset(String name, Object... keyValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) values.put((String) keyValues[i], keyValues[i + 1]);
        presets.add(new Preset(name, values));
        return this;
    }

    /** The preview scene for a kind named by a setting's preview or a preset. */
    public ModDef scene(String kind, Function<ModDef, Preview> factory) {
        scenes.put(kind, factory);
        return this;
    }

    public void presetPreview(String presetName, String kind, String note) {
        presetScenes.put(presetName, new String[] { kind, note });
    }

    /** The mod's own settings, in order; library settings are left out. */
    public List<Setting> all() {
        List<Setting> out = new ArrayList<>();
        for (Group g : groups) for (Setting s : g.items()) if (!s.library) out.add(s);
        return out;
    }

    public Setting find(String key) {
        for (Setting s : all()) if (s.key.equals(key)) return s;
        return null;
    }

    public int changedCount() {
        int n = 0;
        for (Setting s : all()) if (s.changed()) n++;
        return n;
    }

    public void resetAll() {
        for (Setting s : all()) s.reset();
    }

    public void applyPreset(Preset p) {
        for (Setting s : all()) s.set(p.values().getOrDefault(s.key, s.def));
    }

    public String lockedNote() {
        return ProfetSettings.lockAll != null ? ProfetSettings.lockAll : locked.get();
    }

    private Runnable capture() {
        Map<Setting, Object> values = new LinkedHashMap<>();
        for (Setting s : all()) values.put(s, s.get.get());
        return () -> values.forEach(Setting::set);
    }
}
