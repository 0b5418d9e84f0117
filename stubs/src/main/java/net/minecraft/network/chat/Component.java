// Stand-in for the host game: chat and GUI text, literal or translated through the loaded language.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, Style.EMPTY); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, Style.EMPTY); }

    static MutableComponent empty() { return literal(""); }
}
