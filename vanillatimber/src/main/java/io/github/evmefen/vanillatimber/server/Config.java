package io.github.evmefen.vanillatimber.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The settings, kept in vanilla_timber.json in the loader's config folder: one number per key, the tools list, and a
 * comment above each. An edit of the file on disk is picked up by {@link #pollReload}.
 */
public final class Config {
    /** The settings, in the order the settings packet, the command menu and the screen use. */
    public enum Key {
        CHOPS("chops", 0, 0, 1, "1: chop mode, a tree falls only after enough chops at its trunk (chop_curve sets how many)"),
        CHOP_CURVE("chop_curve", 4, 0, 20, "How many chops a big tree takes in chop mode; 0 fells any tree with one chop"),
        SNEAK("sneak", 0, 0, 2, "0: trees fall when not sneaking, 1: only when sneaking, 2: always"),
        PROTECT("protect", 1, 0, 1, "1: logs placed by players are never felled"),
        ANIMATION("animation", 1, 0, 1, "1: the tree falls over; off, it vanishes at once and drops at the stump"),
        STYLE("style", 0, 0, 1, "0: classic, the logs pop ring by ring after the slam, 1: poof, the tree vanishes in one cloud"),
        LAND_BLOCKS("land_blocks", 0, 0, 100, "Percent of the trunk (and the leaves beside it) that stays on the ground as blocks"),
        DROPS("drops", 0, 0, 1, "0: drops hop out where the tree lands, 1: drops appear at the player's feet"),
        KNOCKBACK("knockback", 1, 0, 1, "1: the falling trunk pushes mobs in its way (never players)"),
        TRUNK_DAMAGE("trunk_damage", 2, 0, 20, "Half hearts the trunk deals to hostile mobs it hits, 0 to push only"),
        REPLANT("replant", 0, 0, 1, "1: a sapling is planted at the stump once the tree has fallen"),
        REQUIRE_AXE("require_axe", 1, 0, 1, "1: only an item from the tools list fells a tree (#minecraft:axes unless changed)"),
        DURABILITY("durability", 1, 0, 1, "1: each felled log costs the axe one durability (Unbreaking applies)"),
        MAX_LOGS("max_logs", 256, 1, 4096, "Trees with more logs are left alone and only the one log breaks"),
        MAX_BLOCKS("max_blocks", 1000, 1, 8192, "Trees with more blocks besides their logs (leaves and what hangs on them) are left alone"),
        RADIUS("radius", 12, 1, 32, "How far sideways, in blocks, from the cut a tree may reach"),
        FEEDBACK("feedback", 1, 0, 1, "1: say on the action bar why a tree was not felled"),
        DISPLAY_CAP("display_cap", 512, 0, 4096, "Most block displays one fall shows to players without the mod, logs first"),
        SLICE_MS("slice_ms", 50, 1, 1000, "Longest time in milliseconds the scan of one tree may take; a slower tree counts as too big");

        public final String json;
        public final int def;
        public final int min;
        public final int max;
        public final String comment;

        Key(String json, int def, int min, int max, String comment) {
            this.json = json;
            this.def = def;
            this.min = min;
            this.max = max;
            this.comment = comment;
        }

        /** The key with this json name, or null. */
        public static Key of(String json) {
            for (Key k : values()) if (k.json.equals(json)) return k;
            return null;
        }

        public int clamp(int v) {
            return Math.max(min, Math.min(max, v));
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int[] VALUES = new int[Key.values().length];
    /** Keys the file named when it was read, or set since. */
    private static final Set<Key> AUTHORED = EnumSet.noneOf(Key.class);
    private static volatile Tools tools = Tools.DEFAULTS;
    /** The file's modification time as last read or written; another time means it was edited. */
    private static FileTime stamp;

    static {
        for (Key k : Key.values()) VALUES[k.ordinal()] = k.def;
    }

    private Config() {}

    public static int get(Key k) {
        return VALUES[k.ordinal()];
    }

    public static boolean on(Key k) {
        return get(k) == 1;
    }

    /** Stores the value clamped to the key's range, writes the file and returns what was stored. */
    public static synchronized int set(Key k, int value) {
        int v = k.clamp(value);
        VALUES[k.ordinal()] = v;
        AUTHORED.add(k);
        save();
        return v;
    }

    /** Every key back to its default; the tools list stays. */
    public static synchronized void reset() {
        for (Key k : Key.values()) VALUES[k.ordinal()] = k.def;
        save();
    }

    public static boolean authored(Key k) {
        return AUTHORED.contains(k);
    }

    public static Path file() {
        return Platform.get().configDir().resolve("vanilla_timber.json");
    }

    public static Tools tools() {
        return tools;
    }

    /** Stores the tools list as {@link Tools#of} cleans it and returns it. */
    public static synchronized Tools setTools(List<String> entries) {
        tools = Tools.of(entries);
        save();
        return tools;
    }

    /**
     * Reads the file: each key it names, clamped, and the tools list; keys it leaves out take their defaults. With no
     * file yet, the defaults are written to a new one.
     */
    public static synchronized void load() {
        Path f = file();
        AUTHORED.clear();
        if (!Files.exists(f)) {
            for (Key k : Key.values()) VALUES[k.ordinal()] = k.def;
            tools = Tools.DEFAULTS;
            save();
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Key k : Key.values()) {
                JsonElement e = json.get(k.json);
                boolean given = e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
                VALUES[k.ordinal()] = given ? k.clamp(e.getAsInt()) : k.def;
                if (given) AUTHORED.add(k);
            }
            List<String> list = new ArrayList<>();
            if (json.get("tools") != null && json.get("tools").isJsonArray()) {
                for (JsonElement e : json.getAsJsonArray("tools")) if (e.isJsonPrimitive()) list.add(e.getAsString());
            }
            tools = Tools.of(list.isEmpty() ? null : list);
        } catch (IOException | RuntimeException e) {
            Timber.LOG.error("Timber: config file {} could not be read, settings kept: {}", f, e.toString());
        }
        stamp = modified(f);
    }

    /** Loads the file again when it changed on disk since it was last read or written; cheap enough for every tick. */
    public static void pollReload() {
        FileTime now = modified(file());
        if (now != null && !now.equals(stamp)) {
            load();
            Timber.LOG.info("Timber: config file changed on disk, reloaded");
        }
    }

    /** One line per setting, as /timber config shows it. */
    public static String describe(Key k) {
        return k.json + " = " + get(k) + " (" + k.min + " to " + k.max + ", default " + k.def + "): " + k.comment;
    }

    public static String describeTools() {
        return "tools = " + tools.text() + " (item ids and #tags that fell while require_axe is 1; 'default' restores "
                + String.join(", ", Tools.DEFAULT) + ")";
    }

    private static void save() {
        Path f = file();
        StringBuilder out = new StringBuilder("{\n");
        for (Key k : Key.values()) {
            out.append("  // ").append(k.comment).append(" (").append(k.min).append(" to ").append(k.max)
                    .append(", default ").append(k.def).append(")\n  \"").append(k.json).append("\": ")
                    .append(get(k)).append(",\n");
        }
        out.append("  // Item ids and #tags that may fell a tree while require_axe is 1\n  \"tools\": ")
                .append(GSON.toJson(tools.entries())).append("\n}\n");
        try {
            Files.createDirectories(f.getParent());
            Files.writeString(f, out, StandardCharsets.UTF_8);
            stamp = modified(f);
        } catch (IOException e) {
            Timber.LOG.error("Timber: config file {} could not be written: {}", f, e.toString());
        }
    }

    private static FileTime modified(Path f) {
        try {
            return Files.getLastModifiedTime(f);
        } catch (IOException e) {
            return null;
        }
    }
}
