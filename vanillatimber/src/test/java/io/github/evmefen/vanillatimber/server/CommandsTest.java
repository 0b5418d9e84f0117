/*
 * Tests the mod's commands and data jobs end to end. The player types a command, the server runs
 * it, and the test reads back the chat lines it produced. Data-pack cases write files under the
 * temporary world folder and then call startOnWorld, which stops the running server and starts a
 * new one that reads that folder. Each test then checks the config values, the standing logs or
 * the command storage. The felling checks rely on TimberWorld's helpers for planting an oak,
 * holding an item, mining and counting logs.
 */
package io.github.evmefen.vanillatimber.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's commands and data jobs, as a player types the commands into the chat and the server runs them. */
class CommandsTest extends TimberWorld {
    /**
     * The world folder for the data-pack tests; files only take effect once startOnWorld reads it,
     * or after a /reload.
     */
    @TempDir Path world;

    /** The player types a command into the chat; returns what the chat received for it. */
    String type(ServerPlayer p, String command) {
        // The chat length before the command, so only the lines this command added are returned,
        // joined by newlines.
        int before = p.chat.size();
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
        return String.join("\n", p.chat.subList(before, p.chat.size()).stream().map(Component::getString).toList());
    }

    String type(String command) { return type(player, command); }

    void op() { server.getPlayerList().op(player.getGameProfile()); }

    void write(String file, String text) throws IOException {
        // Creates the parent folders first, so a deep data-pack path can be written in one call.
        Path f = world.resolve(file);
        Files.createDirectories(f.getParent());
        Files.writeString(f, text);
    }

    /** The server starts again on the world folder, and the player joins it. */
    void startOnWorld() {
        // The old server stops before the new one reads the folder; connect then rejoins the
        // player to the new server.
        server.stop();
        server = new MinecraftServer(MinecraftServer.WorldData.read(world));
        connect();
    }

    @Test
    void triggerTimberTurnsFellingOffAndOnForThatPlayerAlone() {
        // A second client joins, so there is another player whose setting must stay untouched.
        server.connect(new ClientPacketListener(mc));
        ServerPlayer other = level.players().get(1);
        tick(1);
        // One tick before typing lets the second player be listed before the trigger runs.
        assertEquals("Triggered [timber]", type("/trigger timber"));
        tick(1);
        // After a tick the trigger has turned felling off for the player who typed it, and left it
        // on for the other player.
        assertFalse(Players.enabled(server, player.getUUID()));
        assertTrue(Players.enabled(server, other.getUUID()));
        assertTrue(player.chat.get(player.chat.size() - 1).getString().contains("disabled for you"));
        type("/trigger timber");
        tick(1);
        assertTrue(Players.enabled(server, player.getUUID()));
    }

    @Test
    void configSetsClampsAndRefusesUnknownKeysAndPlayersWithoutPermission() throws IOException {
        // Without operator rights the config command is not known at all, and the value stays at
        // 0.
        assertTrue(type("/timber config chops 1").startsWith("Unknown or incomplete command"));
        assertEquals(0, Config.get(Config.Key.CHOPS));
        op();
        assertEquals("chops set to 1", type("/timber config chops 1"));
        // 7 is above the range for chops, so it is stored as 1 and the reply names the value it
        // was clamped from.
        assertEquals("chops set to 1 (clamped from 7)", type("/timber config chops 7"));
        assertEquals(1, Config.get(Config.Key.CHOPS));
        // Whitespace is stripped first so the check does not depend on how the file is indented.
        assertTrue(Files.readString(Config.file()).replaceAll("\\s", "").contains("\"chops\":1"), "written to the file");
        assertTrue(type("/timber config chops").startsWith("chops = 1"));
        assertEquals("Unknown Timber setting 'chop'. See /timber config", type("/timber config chop 1"));
        // The bare command lists one line per key plus one more line.
        assertEquals(Config.Key.values().length + 1, type("/timber config").lines().count());
        Config.reset();
        assertEquals(Config.Key.CHOPS.def, Config.get(Config.Key.CHOPS));
    }

    @Test
    void toolsTakeItemsAndDefault() {
        op();
        // The tools setting takes an item id, so wheat becomes a felling tool.
        assertEquals("tools set to minecraft:wheat", type("/timber config tools minecraft:wheat"));
        oak();
        hold(Items.WHEAT);
        mine(BOTTOM);
        tick(40);
        assertEquals(0, logsStanding(), "wheat fells the tree now");
        // The word DEFAULT restores the default tool list.
        type("/timber config tools DEFAULT");
        assertEquals(Tools.DEFAULTS.text(), Config.tools().text());
    }

    @Test
    void theMenuRowsCarryTheCommandsTheyRun() {
        op();
        int start = player.chat.size();
        type("/timber menu");
        int menu = player.chat.size() - start;
        // Finds the menu row for chop mode; its first sibling carries the click command.
        MutableComponent row = (MutableComponent) player.chat.stream().filter(c -> c.getString().contains("Chop mode")).findFirst().orElseThrow();
        String click = ((MutableComponent) row.getSiblings().get(0)).getStyle().clickEvent().getValue();
        assertEquals("/timber menu chops 1", click);
        type(click);
        assertEquals(1, Config.get(Config.Key.CHOPS));
        // The chat gains the menu, one confirmation line, and then the menu shown again: start +
        // menu + 1 + menu lines.
        assertEquals(start + menu + 1 + menu, player.chat.size(), "the setting is confirmed and the menu shown again");
    }

    @Test
    void anEditOfTheConfigFileAppliesOnTheNextTick() throws IOException {
        op();
        // Edits the file as it was written at start, with chops at 0, outside any command.
        String text = Files.readString(Config.file()).replace("\"chops\": 0", "\"chops\": 1");
        Files.writeString(Config.file(), text);
        // Sets the modification time two seconds ahead so it differs from the time seen at load,
        // and the next tick picks up the change.
        Files.setLastModifiedTime(Config.file(), FileTime.fromMillis(System.currentTimeMillis() + 2000));
        tick(1);
        assertTrue(type("/timber config chops").startsWith("chops = 1"));
    }

    @Test
    void reloadReadsATreeTypeFromANewDataPack() throws IOException {
        startOnWorld();
        op();
        // Oak logs under a cap of mushroom blocks: no tree for the game's own types.
        for (int y = 1; y <= 5; y++) set(BOTTOM.offset(0, y - 1, 0), Blocks.OAK_LOG.defaultBlockState());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) set(BOTTOM.offset(dx, 5, dz), Blocks.RED_MUSHROOM_BLOCK.defaultBlockState());
        hold(Items.IRON_AXE);
        mine(BOTTOM);
        tick(40);
        assertEquals(4, logsStanding());
        // A new pack adds a tree type whose crown is mushroom caps; after /reload the remaining
        // trunk, mined one block higher, fells fully.
        write("datapacks/capped/data/capped/timber/tree_type/capped_oak.json",
                "{\"trunk\": \"minecraft:logs\", \"crown\": \"timber:mushroom_caps\", \"rule\": \"connected\"}");
        assertEquals("Reloading!", type("/reload"));
        mine(BOTTOM.above());
        tick(40);
        assertEquals(0, logsStanding());
    }

    @Test
    void reloadReadsABlockTagFromANewDataPackBesideTheGamesOwn() throws IOException {
        startOnWorld();
        op();
        // A pack's never tag lists birch logs; it must add to the game's own tags, not replace
        // them.
        write("datapacks/keep/data/timber/tags/block/never.json", "{\"values\": [\"minecraft:birch_log\"]}");
        assertEquals("Reloading!", type("/reload"));
        BlockPos birch = new BlockPos(-3, 1, -2);
        for (int y = 0; y < 5; y++) set(birch.offset(0, y, 0), Blocks.BIRCH_LOG.defaultBlockState());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) if (dx != 0 || dz != 0) {
            set(birch.offset(dx, 4, dz), Blocks.BIRCH_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 1));
        }
        hold(Items.IRON_AXE);
        mine(birch);
        tick(40);
        // Only the mined birch log is gone; the log above stays, so the birch was not felled.
        assertTrue(level.getBlockState(birch).isAir() && level.getBlockState(birch.above()).is(Blocks.BIRCH_LOG), "never felled, as the pack's tag says");
        oak();
        mine(BOTTOM);
        tick(40);
        assertEquals(0, logsStanding(), "the game's own log tags still count");
    }

    @Test
    void atStartTheMetaStoreIsWrittenAndTheLoadedFunctionsRun() throws IOException {
        // An addon registers a function in the loaded tag; that function writes a requires message
        // into the meta storage.
        write("datapacks/addon/data/timber/tags/function/api/loaded.json", "{\"values\": [\"addon:loaded\"]}");
        write("datapacks/addon/data/addon/function/loaded.mcfunction",
                "data modify storage timber:meta requires set value ['{\"text\":\"Addon needs Timber 2\"}']\n");
        startOnWorld();
        // At start the meta storage holds the version string and the numeric version id.
        assertEquals("2.0.0", server.getCommandStorage().get(Api.META).get("version").getAsString());
        assertEquals(Api.VERSION_ID, server.getCommandStorage().get(Api.META).getInt("version_id"));
        op();
        // The menu shows the addon's requires message as a line with one leading space.
        assertTrue(type("/timber menu").lines().anyMatch(l -> l.equals(" Addon needs Timber 2")));
    }

    @Test
    void aCancelFunctionThatLeavesAReasonKeepsTheTreeStanding() throws IOException {
        // An addon's cancel function writes a reason into the meta storage, and that reason must
        // stop the felling.
        write("datapacks/addon/data/timber/tags/function/api/cancel.json", "{\"values\": [\"addon:cancel\"]}");
        write("datapacks/addon/data/addon/function/cancel.mcfunction",
                "data modify storage timber:meta cancel set value '{\"text\":\"the grove is protected\"}'\n");
        startOnWorld();
        oak();
        hold(Items.IRON_AXE);
        mine(BOTTOM);
        tick(40);
        // Only the mined bottom log is gone, and the action bar ends with the addon's reason.
        assertEquals(4, logsStanding());
        assertTrue(player.actionBar.getString().endsWith("the grove is protected"));
    }

    @Test
    void anOldWorldIsMigratedOnceAndNotAgain() throws Exception {
        // The first start of Timber 2.0: no config file of its own yet.
        Files.delete(Config.file());
        // Removing the file and loading again puts the config back in the state of a first start,
        // with no file of its own.
        Config.load();
        write("level.snbt", "{allowCommands:1b}");
        // The old world's scoreboard carries a max_logs setting of 512 and a player with felling
        // turned off.
        write("data/scoreboard.snbt", "{Objectives:[{Name:\"timber.config\",CriteriaName:\"dummy\"},{Name:\"timber.off\",CriteriaName:\"dummy\"}],"
                + "PlayerScores:[{Name:\"#max_logs\",Objective:\"timber.config\",Score:512},{Name:\"Player\",Objective:\"timber.off\",Score:1}]}");
        // The old storage records a placed log at 0,1,3, which is BOTTOM, in the chunk at 0,0.
        write("data/command_storage.snbt", "{\"timber:meta\":{version_id:10306},\"timber:placed\":{o:{\"0,0\":{\"0,1,3\":1b}}}}");
        // A folder named timber under datapacks stands for the old data pack that the migration
        // must disable.
        write("datapacks/timber/data/timber/functions/tick.mcfunction", "say tick\n");
        // The run count before the start, so exactly one migration can be checked.
        int runs = Migrate.runs;
        startOnWorld();
        assertEquals(runs + 1, Migrate.runs);
        set(BOTTOM, Blocks.OAK_LOG.defaultBlockState());
        // A log put at BOTTOM counts as placed because the migrated record names that position.
        assertTrue(Placed.has(level, BOTTOM), "the log the old pack recorded as placed");
        assertFalse(Players.enabled(server, player.getUUID()));
        assertTrue(type("/timber config max_logs").startsWith("max_logs = 512"));
        // After migration the old objective and the placed storage are both gone, and the settings
        // and player state now live in the mod.
        assertNull(server.getScoreboard().getObjective("timber.config"));
        assertTrue(server.getCommandStorage().get(new ResourceLocation("timber", "placed")).isEmpty());
        assertTrue(server.getPackRepository().getSelectedPacks().isEmpty(), "the old pack is disabled");
        assertTrue(player.chat.stream().anyMatch(c -> c.getString().contains("replaced the Timber 1.3 data pack (file/timber)")));
        // An old controller, as a chunk brings it in, hands back its loot and goes.
        Marker controller = new Marker(level);
        controller.addTag("timber.ctl");
        controller.data = TagParser.parseTag("{drops:[{Item:{id:\"minecraft:oak_log\",count:3}}]}");
        controller.moveTo(5, 1, 5, 0, 0);
        level.addFreshEntity(controller);
        tick(1);
        // One tick after the marker is added, it is removed and its three logs are dropped.
        assertTrue(controller.isRemoved());
        assertEquals(3, logsDropped());
        startOnWorld();
        // A second start on the same world does not migrate again, and the player's setting is
        // still off.
        assertEquals(runs + 1, Migrate.runs);
        assertFalse(Players.enabled(server, player.getUUID()));
    }
}
