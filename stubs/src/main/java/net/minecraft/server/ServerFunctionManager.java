// Stand-in for the host game: the datapacks' functions; a function tag lists the functions that run for it.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class ServerFunctionManager {
    /** The function ids a function tag lists, from data/<ns>/tags/function/<path>.json in the server's data. */
    public Collection<ResourceLocation> getTag(ResourceLocation tag) {
        List<ResourceLocation> out = new ArrayList<>();
        String file = "data/" + tag.getNamespace() + "/tags/function/" + tag.getPath() + ".json";
        try {
            for (URL url : Collections.list(ServerFunctionManager.class.getClassLoader().getResources(file))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values")) {
                        out.add(ResourceLocation.tryParse(e.getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
    public Collection<ResourceLocation> m_214331_(ResourceLocation tag) { return getTag(tag); }
}
