package io.github.evmefen.vanillatimber.selftest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Main;

/** The self-test in boot mode, started as the README starts it (its run gives the properties): at the title screen it
 *  audits the mod, records the boot, writes results.json and closes the game. */
class SelfTestBootTest {
    @Test
    void bootModeRecordsTheAuditAndTheBootThenClosesTheGame() throws Exception {
        Path out = Path.of(System.getProperty("vanilla_timber.selftest"));
        Files.deleteIfExists(out.resolve("results.json"));
        // The start returns once the game's loop has ended, which only the self-test ends.
        assertTimeoutPreemptively(Duration.ofMinutes(2), () -> Main.main(new String[0]));

        JsonObject results = JsonParser.parseString(Files.readString(out.resolve("results.json"))).getAsJsonObject();
        assertEquals("fabric", results.get("loader").getAsString());
        List<String> passed = new ArrayList<>();
        for (JsonElement r : results.getAsJsonArray("results")) {
            if (r.getAsJsonObject().get("pass").getAsBoolean()) passed.add(r.getAsJsonObject().get("name").getAsString());
        }
        assertEquals(List.of("audit", "boot"), passed);
    }
}
