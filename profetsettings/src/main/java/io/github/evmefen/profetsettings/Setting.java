package io.github.evmefen.profetsettings;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.client.resources.language.I18n;

/** One setting of a mod: a switch, a whole-number range or a choice among named options, read and written
 *  through the mod's own getter and setter. Choice values are option indexes. */
public final class Setting {
    public enum Kind { BOOL, RANGE, CHOICE }

    public final String key;
    public final String label;
    public final String desc;
    public final Kind kind;
    public final Supplier<?> get;
    private final Consumer<Object> set;
    public final Object def;
    public final int min, max;
    public final String[] options;
    /** A framework setting (the menu button): shown, but not counted, reset or listed as the mod's own. */
    public boolean library;
    /** The preview scene kind shown while this setting is hovered, or null. */
    String scene;
    private IntFunction<String> format = String::valueOf;
    /** The mod whose onChange runs after a change; set when the setting joins one of its groups. */
    ModDef owner;

    @SuppressWarnings("unchecked")
    private Setting(String key, String label, String desc, Kind kind, Supplier<?> get, Consumer<?> set, Object def,
                    int min, int max, String[] options) {
        this.key = key;
        this.label = label;
        this.desc = desc;
        this.kind = kind;
        this.get = get;
        this.set = (Consumer<Object>) set;
        this.def = def;
        this.min = min;
        this.max = max;
        this.options = options;
    }

    public static Setting bool(String key, String label, String desc, Supplier<Boolean> get, Consumer<Boolean> set, boolean def) {
        return new Setting(key, label, desc, Kind.BOOL, get, set, def, 0, 1, null);
    }

    public static Setting range(String key, String label, String desc, int min, int max, Supplier<Integer> get,
                                Consumer<Integer> set, int def) {
        return new Setting(key, label, desc, Kind.RANGE, get, set, def, min, max, null);
    }

    public static Setting choice(String key, String label, String desc, String[] options, Supplier<Integer> get,
                                 Consumer<Integer> set, int def) {
        return new Setting(key, label, desc, Kind.CHOICE, get, set, def, 0, options.length - 1, options);
    }

    /** How a range value is shown. */
    public Setting format(IntFunction<String> format) {
        this.format = format;
        return this;
    }

    /** The preview scene kind for this setting. */
    public Setting preview(String scene) {
        this.scene = scene;
        return this;
    }

    public boolean getBool() {
        return (Boolean) get.get();
    }

    public int getInt() {
        return (Integer) get.get();
    }

    public boolean changed() {
        return !Objects.equals(get.get(), def);
    }

    /** Sets a value, clamped to the setting's range (a Boolean or a number; choices take option indexes);
     *  when the value changes, the owning mod's onChange runs. */
    public void set(Object value) {
        Object v = kind == Kind.BOOL
                ? (value instanceof Boolean b ? b : ((Number) value).intValue() != 0)
                : (Integer) Math.max(min, Math.min(max, value instanceof Boolean b ? (b ? 1 : 0) : ((Number) value).intValue()));
        if (Objects.equals(get.get(), v)) return;
        set.accept(v);
        if (owner != null) owner.onChange.run();
    }

    public void reset() {
        set(def);
    }

    /** The value as the row shows it. */
    public String text() {
        return switch (kind) {
            case BOOL -> I18n.get(getBool() ? "profet_settings.ui.on" : "profet_settings.ui.off");
            case RANGE -> format.apply(getInt());
            case CHOICE -> options[Math.max(0, Math.min(options.length - 1, getInt()))];
        };
    }
}
