/*
 * Tests loading of the settings file against a temporary folder. Before each test, Timber is
 * initialised with a Platform that points its config folder at that folder. A hand-written file is
 * then loaded and checked: values out of range are clamped, only keys present in the file count as
 * authored, and a tools list is read back as text.
 */
package io.github.evmefen.vanillatimber.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.vanillatimber.Timber;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings file: clamped values and what it names. */
class ConfigTest {
    @TempDir
    Path dir;

    /** The loader's part for these tests: only the config folder is asked for. */
    static Platform at(Path dir) {
        // Only configDir matters here; the other answers are fixed: no mods loaded, breaking
        // always allowed, nothing sent.
        return new Platform() {
            @Override public String loader() { return "test"; }
            @Override public Path configDir() { return dir; }
            @Override public boolean isModLoaded(String modId) { return false; }
            @Override public String modVersion(String modId) { return null; }
            @Override public boolean mayBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) { return true; }
            @Override public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) { return false; }
            @Override public void send(ServerPlayer player, CustomPacketPayload payload) {}
        };
    }

    @BeforeEach
    void start() {
        // Runs before each test so Config.file() resolves inside this test's own folder.
        Timber.init(at(dir));
    }

    @Test
    void loadClampsAndOnlyTheNamedKeysAreAuthored() throws Exception {
        // The file has a comment line, so the loader must accept comments in the JSON.
        Files.writeString(Config.file(), "{\n  // sneaking\n  \"sneak\": 5,\n  \"tools\": [\"minecraft:stick\"]\n}\n");
        Config.load();
        // A sneak value of 5 is above its range and is clamped to 2.
        assertEquals(2, Config.get(Config.Key.SNEAK));
        // Sneak was written in the file, so it counts as authored; chops was not written, so it is
        // not authored and keeps its default.
        assertTrue(Config.authored(Config.Key.SNEAK));
        assertFalse(Config.authored(Config.Key.CHOPS));
        assertEquals(Config.Key.CHOPS.def, Config.get(Config.Key.CHOPS));
        assertEquals("minecraft:stick", Config.tools().text());
    }
}
