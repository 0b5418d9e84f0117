// Stand-in for the host game: a text with its style; a translated one reads the language when shown.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Style style;

    MutableComponent(String text, String key, Style style) {
        this.text = text;
        this.key = key;
        this.style = style;
    }

    public MutableComponent withStyle(Style style) { return new MutableComponent(text, key, style); }

    @Override public String getString() { return key == null ? text : I18n.get(key); }

    @Override public String toString() { return getString(); }
}
