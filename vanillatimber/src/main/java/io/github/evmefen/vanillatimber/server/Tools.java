package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Which tools may chop. The config lists raw entries — item ids and `#tags`, resolved against the
 * registries at run time; a tag matches every item in it.
 */
public final class Tools {
    /** Chop trees with any axe, or anything someone tagged as one. */
    public static final List<String> DEFAULT = List.of("#minecraft:axes", "#c:tools/axe");

    /** The entries as configured, verbatim. */
    private final List<String> entries;
    /**
     * Entries with a leading '#' become tags and the rest become item ids.
     */
    private final List<TagKey<Item>> tags = new ArrayList<>();
    private final Set<ResourceLocation> items = new HashSet<>();
    /**
     * Set on the first lookup that reaches the item ids, so unknown ids are warned about once per
     * Tools instance.
     */
    private boolean checked;

    private Tools(List<String> entries) {
        // The entries are kept as an unmodifiable copy, so later changes to the caller's list
        // don't reach them.
        this.entries = List.copyOf(entries);
        for (String e : entries) {
            if (e.startsWith("#")) tags.add(TagKey.m_203882_(Registries.f_256913_,
                ResourceLocation.m_135820_(e.substring(1))));
            else items.add(ResourceLocation.m_135820_(e));
        }
    }

    /**
     * Shared by every list that resolves to the defaults; see of.
     */
    public static final Tools DEFAULTS = new Tools(DEFAULT);

    /**
     * The config can name anything; a broken entry is skipped on its own, not the whole list.
     * null when nothing usable remains.
     */
    public static List<String> clean(Iterable<String> raw) {
        List<String> out = new ArrayList<>();
        for (String s : raw) {
            if (s == null) continue;
            String t = s.trim();
            if (t.isEmpty()) continue;
            boolean tag = t.startsWith("#");
            // The '#' is removed before parsing and put back on the parsed id, so "
            // #minecraft:axes " is stored as "#minecraft:axes".
            String id = tag ? t.substring(1) : t;
            ResourceLocation parsed = ResourceLocation.m_135820_(id);
            if (parsed == null) {
                Timber.LOG.warn("Timber: config tools entry '{}' is not an item id or #tag, skipped", t);
                continue;
            }
            String norm = (tag ? "#" : "") + parsed;
            // Duplicates after normalising are dropped, and the first occurrence keeps its place.
            if (!out.contains(norm)) out.add(norm);
        }
        // The result is null rather than an empty list, so callers can't store a list that matches
        // nothing.
        return out.isEmpty() ? null : out;
    }

    /** One `/timber config tools` argument per entry; spaces, commas or both separate them. */
    public static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        // "a, b  c" gives [a, b, c]. A leading separator yields an empty first piece, which
        // isBlank drops.
        for (String s : text.split("[,\\s]+")) if (!s.isBlank()) out.add(s);
        return out;
    }

    /**
     * What a configured item list resolves to. null, unusable lists and anything equal to the
     * defaults share {@link #DEFAULTS}.
     */
    public static Tools of(List<String> entries) {
        List<String> c = entries == null ? null : clean(entries);
        // The comparison is by order too, so the two default tags listed in reverse build a new
        // instance.
        return c == null || c.equals(DEFAULT) ? DEFAULTS : new Tools(c);
    }

    public List<String> entries() {
        return entries;
    }

    public String text() {
        return String.join(", ", entries);
    }

    public boolean matches(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Tags are tried first; item ids are consulted only when no tag matched.
        for (TagKey<Item> t : tags) if (stack.m_204117_(t)) return true;
        // A list made only of tags skips the registry check and the id lookup.
        if (items.isEmpty()) return false;
        // unknown item ids are reported once, on first use
        if (!checked) {
            checked = true;
            for (ResourceLocation id : items) if (!BuiltInRegistries.f_257033_.m_7804_(id)) {
                Timber.LOG.warn("Timber: config tools entry '{}' is no item in this game", id);
            }
        }
        return items.contains(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
    }
}
