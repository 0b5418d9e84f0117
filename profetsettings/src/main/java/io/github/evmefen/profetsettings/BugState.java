/*
 * Static fields mirror bug.json in the config folder: reload() replaces them from disk and save()
 * writes them back in full. Both methods are synchronized on the class. The fields are plain
 * statics that the report form reads and sets directly.
 */
package io.github.evmefen.profetsettings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** The report form's state kept on disk: the unsent draft (title, what happened, steps, expected) and the
 *  number and title of the last report sent. */
final class BugState {
    /**
     * Four entries in form order: title, what happened, steps, expected.
     */
    static String[] draft = { "", "", "", "" };
    static int lastNumber;
    static String lastTitle = "";

    private BugState() {}

    static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("profet_settings").resolve("bug.json");
    }

    /** Reads the file again; a missing or unreadable file gives an empty draft. */
    static synchronized void reload() {
        // Defaults are set before reading, so after a failure the fields read so far keep their
        // values and the rest stay at the defaults.
        draft = new String[] { "", "", "", "" };
        lastNumber = 0;
        lastTitle = "";
        try {
            if (!Files.isRegularFile(file())) return;
            JsonObject json = JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray d = json.getAsJsonArray("draft");
            // A shorter array fills only the first entries, and extra entries are ignored.
            for (int i = 0; i < draft.length && i < d.size(); i++) draft[i] = d.get(i).getAsString();
            lastNumber = json.get("lastNumber").getAsInt();
            lastTitle = json.get("lastTitle").getAsString();
        } catch (Exception ex) {
            // Bad JSON, a missing key or a wrong type all end up here, and the form opens with
            // whatever was read.
            ProfetSettings.LOG.warn("Could not read the report draft: {}", ex.toString());
        }
    }

    static synchronized void save() {
        JsonObject json = new JsonObject();
        JsonArray d = new JsonArray();
        for (String s : draft) d.add(s);
        json.add("draft", d);
        json.addProperty("lastNumber", lastNumber);
        json.addProperty("lastTitle", lastTitle);
        try {
            // Creates config/profet_settings on the first save; the file is overwritten in full
            // each time.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), json.toString(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ProfetSettings.LOG.warn("Could not save the report draft: {}", ex.toString());
        }
    }
}
