// Stand-in for the host game: the client's language, read from every assets/<namespace>/lang/en_us.json
// on the class path.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class I18n {
    private static Map<String, String> language;

    private I18n() {}

    public static String m_118938_(String key, Object... args) { return get(key, args); }

    public static String get(String key, Object... args) {
        String pattern = language().getOrDefault(key, key);
        try {
            return args.length == 0 ? pattern : String.format(Locale.ROOT, pattern, args);
        } catch (IllegalFormatException e) {
            // A pattern that does not fit its arguments comes back as it stands; the game returns
            // it prefixed with "Format error: ".
            return pattern;
        }
    }

    public static boolean exists(String key) { return language().containsKey(key); }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        Map<String, String> map = new HashMap<>();
        try {
            // Only en_us files in folders on the class path are read, not the chosen language from
            // resource packs.
            for (URL url : Collections.list(I18n.class.getClassLoader().getResources("assets"))) {
                if (!url.getProtocol().equals("file")) continue;
                try (Stream<Path> files = Files.list(Paths.get(url.toURI()))) {
                    for (Path ns : (Iterable<Path>) files::iterator) {
                        Path lang = ns.resolve("lang/en_us.json");
                        if (!Files.isRegularFile(lang)) continue;
                        try (InputStream in = Files.newInputStream(lang)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                                map.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        language = map;
        return map;
    }
}
