// Stand-in for the host game: a text with its style and the texts appended to it; a translated one reads the
// language when shown, or its fallback where the language has no such key.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;

/**
 * Unlike the game's components, these compare by identity, as no equals is defined.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style;

    MutableComponent(String text, String key, Style style) { this(text, key, null, new Object[0], style); }

    MutableComponent(String text, String key, String fallback, Object[] args, Style style) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
        this.style = style;
    }

    public MutableComponent withStyle(Style style) { return setStyle(style); }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }
    public MutableComponent m_130948_(Style style) { return setStyle(style); }

    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }
    public MutableComponent m_130940_(ChatFormatting format) { return withStyle(format); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) withStyle(f);
        return this;
    }
    public MutableComponent m_130944_(ChatFormatting... formats) { return withStyle(formats); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }
    public MutableComponent m_7220_(Component sibling) { return append(sibling); }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public Style getStyle() { return style; }

    public List<Component> getSiblings() { return siblings; }
    public MutableComponent m_130946_(String text) { return append(text); }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(own());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    private String own() {
        if (key == null) return text;
        if (fallback == null || I18n.exists(key)) return I18n.get(key, args);
        return String.format(Locale.ROOT, fallback, args);
    }

    /**
     * Gives the plain text, where the game's toString gives a debug form with contents and style.
     */
    @Override public String toString() { return getString(); }
}
