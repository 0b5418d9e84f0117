// Stand-in for the host game: chat and GUI text, literal or translated through the loaded language.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

import java.util.Locale;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, Style.EMPTY); }
    static MutableComponent m_237113_(String text) { return literal(text); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, Style.EMPTY); }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args, Style.EMPTY);
    }
    static MutableComponent m_264568_(String key, String fallback) { return translatableWithFallback(key, fallback); }

    static MutableComponent empty() { return literal(""); }

    /** Reads texts written as JSON: a string, an object with "text" (and "color", "extra"), or a list of them. */
    final class Serializer {
        private Serializer() {}

        /**
         * Bad JSON or a colour that is not a format name gives null here; the game throws on bad
         * JSON and accepts hex colours.
         */
        public static MutableComponent fromJson(String json) {
            try {
                return read(JsonParser.parseString(json));
            } catch (JsonParseException | IllegalArgumentException e) {
                return null;
            }
        }
        public static MutableComponent m_130701_(String json) { return fromJson(json); }

        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return literal(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = empty();
                for (JsonElement part : e.getAsJsonArray()) out.append(read(part));
                return out;
            }
            var o = e.getAsJsonObject();
            // Keys such as translate or bold, which the game reads, are ignored here.
            MutableComponent out = literal(o.has("text") ? o.get("text").getAsString() : "");
            if (o.has("color")) out.withStyle(ChatFormatting.valueOf(o.get("color").getAsString().toUpperCase(Locale.ROOT)));
            if (o.has("extra")) for (JsonElement part : o.getAsJsonArray("extra")) out.append(read(part));
            return out;
        }
    }
}
