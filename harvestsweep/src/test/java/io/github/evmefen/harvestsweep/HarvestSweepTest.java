/*
 * Drives the mod end to end. Before each test, a fresh temporary game directory is set, both
 * configs are loaded and a client joins a new integrated server. A test then plants crops, has the
 * player use an item on a block, and ticks the server and the client in step before checking
 * blocks, inventory, hoe wear, and what the client holds, poses and draws. join() can be called
 * again mid-test for a new world, whose new player object starts with no cooldown.
 */
package io.github.evmefen.harvestsweep;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.harvestsweep.client.ClientConfig;
import io.github.evmefen.harvestsweep.client.Synced;
import io.github.evmefen.harvestsweep.client.anim.Stalks;
import io.github.evmefen.harvestsweep.client.anim.Sweeper;
import io.github.evmefen.harvestsweep.net.ConfigPayload;
import io.github.evmefen.harvestsweep.net.SweepPayload;
import io.github.evmefen.harvestsweep.selftest.TestMods;
import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.profetsettings.ProfetSettingsScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.loader.Mods;

/** Harvest Sweep's jobs, with the mod started by the stand-in loader through its Fabric entries; the client's
 *  part is seen through what it keeps and draws. */
class HarvestSweepTest {
    static final BlockState RIPE = Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7);
    /**
     * What a ripe wheat cell becomes once it is cut and replanted.
     */
    static final BlockState SEEDED = Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 0);
    static final BlockState YOUNG = Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 3);
    @TempDir Path gameDir;
    Minecraft mc;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer player;

    @BeforeAll
    static void start() {
        Mods.start();
    }

    @BeforeEach
    void world() {
        System.setProperty("standin.gameDir", gameDir.toString());
        // Both configs are loaded again for each test from its own new directory, so a change such
        // as switching cactus on does not carry over to the next test.
        Config.load();
        ClientConfig.load();
        join();
    }

    @AfterEach
    void leave() {
        mc.disconnect();
        System.clearProperty("standin.gameDir");
    }

    /** A client joins a new integrated server; its player stands at (0.5, 1, 0.5) facing south. */
    void join() {
        mc = new Minecraft();
        server = new MinecraftServer();
        server.connect(mc.getConnection());
        mc.setLevel(new ClientLevel());
        level = server.overworld();
        player = level.players().get(0);
    }

    /**
     * The server ticks before the client in each step, so payloads the server sends during a tick
     * reach the client in that same step.
     */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            mc.tick();
        }
    }

    void fill(int x1, int x2, int y, int z, BlockState state) {
        for (int x = x1; x <= x2; x++) level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_ALL);
    }

    /**
     * The column's blocks stand on sand at y 0 and run from y 1 up to height inclusive.
     */
    void column(int x, int z, Block plant, int height) {
        level.setBlock(new BlockPos(x, 0, z), Blocks.SAND.defaultBlockState(), Block.UPDATE_ALL);
        for (int y = 1; y <= height; y++) level.setBlock(new BlockPos(x, y, z), plant.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The player right-clicks the block with the main hand, as the game's block use runs it. */
    InteractionResult use(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Both copies of the player must hold the item: the server decides the sweep, and the client
     * predicts it from its own copy.
     */
    void hold(Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** The player looks at the block and right-clicks it on the client, which predicts and sends the use. */
    void useOnClient(BlockPos pos) {
        double dx = pos.getX() + 0.5 - player.getX(), dz = pos.getZ() + 0.5 - player.getZ();
        // Both players are turned to face the block's centre, 30 degrees down, so the prediction
        // and the server see the same aim. For the block (0, 1, 2) seen from (0.5, 1, 0.5), dx is
        // 0 and dz is 2, so atan2(0, 2) gives a yaw of 0, facing south.
        for (var p : List.of(player, mc.player)) p.moveTo(p.getX(), p.getY(), p.getZ(), (float) Math.toDegrees(Math.atan2(-dx, dz)), 30);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false));
    }

    /** The client ticks alone, the server's answer not yet come. */
    void tickClient(int n) {
        for (int i = 0; i < n; i++) mc.tick();
    }

    /** The x of every cell in the row z, from -5 to 5, that holds the state. */
    Set<Integer> row(int z, BlockState state) {
        Set<Integer> xs = new TreeSet<>();
        // Comparing with == works because each block state is a single shared instance.
        for (int x = -5; x <= 5; x++) if (level.getBlockState(new BlockPos(x, 1, z)) == state) xs.add(x);
        return xs;
    }

    @Test
    void hoeOnRipeWheatSweepsBandInFrontReplantsAndWearsOnce() {
        fill(-5, 5, 1, 2, RIPE);
        fill(-5, 5, 1, 3, RIPE);
        fill(-5, 5, 1, 1, RIPE);
        hold(Items.NETHERITE_HOE);
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(0, 1, 2)));
        // Cuts are queued at their own delays, so after one tick no cell has been reached.
        tick(1);
        assertEquals(11, row(2, RIPE).size(), "the hoe has not met the crops yet");
        tick(10);
        // Netherite: 7 across and 2 ahead of the clicked row; the row behind it stays.
        assertEquals(Set.of(-3, -2, -1, 0, 1, 2, 3), row(2, SEEDED));
        assertEquals(Set.of(-3, -2, -1, 0, 1, 2, 3), row(3, SEEDED));
        assertEquals(11, row(1, RIPE).size());
        // 7 cells in each of 2 rows makes 14 cuts, each giving one wheat. Replanting takes one
        // seed from each cell's drops, which leaves 14 seeds.
        assertEquals(14, player.getInventory().countItem(Items.WHEAT));
        assertEquals(14, player.getInventory().countItem(Items.WHEAT_SEEDS), "one of each two seeds is replanted");
        // The wear comes from Sweeps.start, which damages the hoe once for the whole sweep rather
        // than once per cell.
        assertEquals(1, player.getMainHandItem().getDamageValue());

        // A new world gives a new player object, which has no entry in the cooldown map, so this
        // sweep is not refused.
        join();
        fill(-5, 5, 1, 2, RIPE);
        hold(Items.WOODEN_HOE);
        use(new BlockPos(0, 1, 2));
        tick(10);
        assertEquals(Set.of(-1, 0, 1), row(2, SEEDED), "a wooden hoe sweeps 3 across");
    }

    @Test
    void moddedHoesRankByTheirTiersTagElseByTheirUses() {
        TestMods.register();
        for (String[] hoe : new String[][] {{"bronze_hoe", "5"}, {"mythic_hoe", "7"}}) {
            // Each hoe gets its own world, so the cooldown from the first hoe's sweep does not
            // refuse the second.
            join();
            fill(-5, 5, 1, 2, RIPE);
            hold(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("hsmod", hoe[0])));
            use(new BlockPos(0, 1, 2));
            tick(10);
            // The expected count is the band's width in the clicked row. In Tiers.of, a tier that
            // shares a game tier's incorrect-blocks tag takes that tier's rank; otherwise it takes
            // the rank of the best game tier whose uses do not exceed its own.
            assertEquals(Integer.parseInt(hoe[1]), row(2, SEEDED).size(), hoe[0]);
        }
    }

    @Test
    void unripeCropsAndBerriesAreLeftToTheGame() {
        BlockState young = Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 3);
        BlockState berries = Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3);
        fill(-1, 1, 1, 2, young);
        fill(-1, 1, 1, 3, berries);
        hold(Items.NETHERITE_HOE);
        // Neither click starts a sweep, so the hoe stays unworn, as checked below.
        assertEquals(InteractionResult.PASS, use(new BlockPos(0, 1, 2)));
        assertEquals(InteractionResult.PASS, use(new BlockPos(0, 1, 3)));
        tick(10);
        assertEquals(3, row(2, young).size());
        assertEquals(3, row(3, berries).size());
        assertEquals(0, player.getMainHandItem().getDamageValue());
    }

    @Test
    void cooldownRefusesSecondSweepAtOnce() {
        fill(-5, 5, 1, 2, RIPE);
        fill(-5, 5, 1, 3, RIPE);
        hold(Items.WOODEN_HOE);
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(-3, 1, 2)));
        // The refusal holds even on a different cell, because the cooldown belongs to the player.
        assertEquals(InteractionResult.PASS, use(new BlockPos(3, 1, 2)));
        tick(Config.get().cooldownTicks);
        // Suppose the first sweep started at tick t. cooling() is true while game time is below t
        // + cooldownTicks, so after cooldownTicks ticks it is false and the use succeeds.
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(3, 1, 3)));
    }

    @Test
    void sugarCaneIsCutToItsBottomBlockCactusAndBambooOnlyWhenSwitchedOn() {
        for (int x = -3; x <= 3; x++) column(x, 2, Blocks.SUGAR_CANE, 3);
        column(0, 3, Blocks.CACTUS, 3);
        hold(Items.NETHERITE_HOE);
        // The click is on the top block of the middle column.
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(0, 3, 2)));
        tick(10);
        for (int x = -3; x <= 3; x++) {
            assertTrue(level.getBlockState(new BlockPos(x, 1, 2)).is(Blocks.SUGAR_CANE));
            assertTrue(level.getBlockState(new BlockPos(x, 2, 2)).isAir());
        }
        // 7 columns each lose their top 2 blocks, and 7 × 2 gives 14 canes.
        assertEquals(14, player.getInventory().countItem(Items.SUGAR_CANE));
        assertTrue(level.getBlockState(new BlockPos(0, 3, 3)).is(Blocks.CACTUS), "cactus is off by default");

        // The flag is changed in the loaded config without reloading, and the next sweep reads it.
        Config.get().cactus = true;
        tick(Config.get().cooldownTicks);
        // A click on the middle block still takes the whole cactus above its bottom block, which
        // is 2 blocks.
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(0, 2, 3)));
        tick(10);
        assertTrue(level.getBlockState(new BlockPos(0, 2, 3)).isAir());
        assertEquals(2, player.getInventory().countItem(Items.CACTUS));
    }

    @Test
    void emptyHandCutsOnlyTheClickedStalk() {
        for (int x = -1; x <= 1; x++) column(x, 2, Blocks.SUGAR_CANE, 3);
        hold(Items.AIR);
        // With nothing held the use still succeeds. It cuts only the clicked stalk, and the
        // payload is marked as done by hand.
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(0, 1, 2)));
        tick(1);
        assertTrue(Stalks.holds(new BlockPos(0, 2, 2)) && Stalks.holds(new BlockPos(0, 3, 2)), "the client shows the cut");
        assertFalse(Stalks.holds(new BlockPos(1, 2, 2)));
        assertFalse(Sweeper.poseActive(), "no hoe was swung");
        tick(9);
        assertTrue(level.getBlockState(new BlockPos(0, 2, 2)).isAir());
        assertTrue(level.getBlockState(new BlockPos(1, 3, 2)).is(Blocks.SUGAR_CANE));
        assertEquals(2, player.getInventory().countItem(Items.SUGAR_CANE));
    }

    @Test
    void configFileReachesJoiningClientAndBrokenFileGivesDefaults() throws Exception {
        Path file = gameDir.resolve("config/harvestsweep.json");
        assertTrue(Files.exists(file), "the defaults are written");
        Files.writeString(file, "{\"cooldownTicks\": 25, \"width\": [1, 2, 3, 4, 9], \"bamboo\": true}");
        // Loading before join lets the new server send these values to the client as it connects.
        Config.load();
        join();
        // One step delivers the config payload to the joined client.
        tick(1);
        ConfigPayload sent = Synced.get();
        assertEquals(25, sent.cooldownTicks());
        assertArrayEquals(new int[] {1, 2, 3, 4, 9}, sent.width());
        assertTrue(sent.bamboo());
        assertTrue(sent.sugarCane(), "a value the file leaves out keeps its default");

        Files.writeString(file, "{ cooldownTicks: ");
        Config.load();
        assertEquals(new Config().cooldownTicks, Config.get().cooldownTicks);
        assertTrue(Files.readString(file).startsWith("{ cooldownTicks"), "a broken file is left for its owner");
    }

    @Test
    void sweepReachesTheClient() {
        fill(-5, 5, 1, 2, RIPE);
        hold(Items.WOODEN_HOE);
        use(new BlockPos(0, 1, 2));
        assertFalse(Stalks.holds(new BlockPos(0, 1, 2)), "payloads wait for the client's tick");
        tick(1);
        Set<Integer> shown = new TreeSet<>();
        for (int x = -5; x <= 5; x++) if (Stalks.holds(new BlockPos(x, 1, 2))) shown.add(x);
        // What the client holds matches the wooden hoe's band of 3 cells across the clicked row.
        assertEquals(Set.of(-1, 0, 1), shown);
        assertTrue(Sweeper.poseActive(), "the player's own sweep, though not predicted, poses the hand");
        tick(10);
        // Ten more steps let the server's cuts reach the client's copy of the level.
        assertEquals(SEEDED, mc.level.getBlockState(new BlockPos(0, 1, 2)), "the cut reaches the client's level");
    }

    /** The yaw, pitch and roll in degrees of the hoe the last frame drew in the main hand. */
    Vector3f hoeTurn() {
        // A frame is rendered and the first item drawn in hand is read. Its rotation is turned
        // into YXZ Euler angles and returned in the order rotation about y, about x, about z, in
        // degrees.
        mc.gameRenderer.renderLevel(0f);
        ItemInHandRenderer.Drawn hoe = mc.gameRenderer.itemInHandRenderer.drawn.get(0);
        Vector3f r = hoe.pose().getNormalizedRotation(new Quaternionf()).getEulerAnglesYXZ(new Vector3f());
        return new Vector3f((float) Math.toDegrees(r.y), (float) Math.toDegrees(r.x), (float) Math.toDegrees(r.z));
    }

    @Test
    void predictedSweepStartsBeforeTheServerAnswersWhichConfirmsItOrPutsItBack() {
        fill(-1, 0, 1, 2, RIPE);
        // On the server, x = 1 is young, so the server will not cut it.
        fill(1, 1, 1, 2, YOUNG);
        hold(Items.WOODEN_HOE);
        tick(1);
        mc.level.setBlock(new BlockPos(1, 1, 2), RIPE, Block.UPDATE_ALL); // ripe as the client sees it, not on the server
        // The client predicts from its own level, where all three cells are ripe.
        useOnClient(new BlockPos(0, 1, 2));
        // Only the client ticks, so the server has not yet handled the use packet.
        tickClient(5);
        for (int x = -1; x <= 1; x++) {
            assertTrue(Stalks.holds(new BlockPos(x, 1, 2)), "the three columns are cut 2, 3 and 5 ticks in");
            assertEquals(SEEDED, mc.level.getBlockState(new BlockPos(x, 1, 2)));
        }
        assertEquals(RIPE, level.getBlockState(new BlockPos(0, 1, 2)), "the server has not taken the use yet");
        // In one joint step the server sweeps and its payload takes over from the prediction. The
        // payload lacks x = 1, so the predicted cut of that cell is undone.
        tick(1);
        assertTrue(Stalks.holds(new BlockPos(0, 1, 2)), "the server's sweep confirms the cell");
        assertFalse(Stalks.holds(new BlockPos(1, 1, 2)));
        assertEquals(RIPE, mc.level.getBlockState(new BlockPos(1, 1, 2)), "a cell the server did not cut comes back");
        tick(10);
        assertEquals(SEEDED, mc.level.getBlockState(new BlockPos(0, 1, 2)));
        assertEquals(SEEDED, level.getBlockState(new BlockPos(0, 1, 2)));
    }

    @Test
    void ownSweepSoonAfterAnEchoedPredictionIsNoEcho() {
        fill(-1, 1, 1, 2, RIPE);
        fill(-1, 1, 1, 3, RIPE);
        hold(Items.WOODEN_HOE);
        tick(1);
        useOnClient(new BlockPos(0, 1, 2));
        // The first tick lets the server take the predicted use and start the cooldown from it;
        // cooldownTicks more ticks then let the second use through.
        tick(Config.get().cooldownTicks + 1);
        use(new BlockPos(0, 1, 3)); // the server sweeps where the client predicted nothing
        tick(1);
        // The client must not take this later sweep for the echo of its earlier prediction, so it
        // poses the hand from the server's payload.
        assertTrue(Sweeper.poseActive(), "the sweep is shown from the server's data");
    }

    @Test
    void predictionWithoutAnswerByTheDeadlineGoesBack() {
        fill(-1, 1, 1, 2, RIPE);
        hold(Items.WOODEN_HOE);
        tick(1);
        useOnClient(new BlockPos(0, 1, 2));
        // With no server tick, the prediction has already turned the cells to seeded on the
        // client.
        tickClient(5);
        assertEquals(SEEDED, mc.level.getBlockState(new BlockPos(0, 1, 2)));
        level.setBlock(new BlockPos(-1, 1, 2), YOUNG, Block.UPDATE_ALL); // the server changes a cell after the click
        // 5 + 4 makes 9 client ticks with no answer, which is past the deadline of 8.
        tickClient(4);
        assertEquals(YOUNG, mc.level.getBlockState(new BlockPos(-1, 1, 2)), "a cell the server changed since is not put back");
        for (int x = -1; x <= 1; x++) {
            // x = -1 is skipped because the server changed it after the click.
            if (x > -1) assertEquals(RIPE, mc.level.getBlockState(new BlockPos(x, 1, 2)), "8 ticks and no answer: all put back");
            assertFalse(Stalks.holds(new BlockPos(x, 1, 2)));
        }
    }

    @Test
    void anotherPlayersSweepIsAnimatedWithoutPosingTheHand() {
        fill(-1, 1, 1, 2, RIPE);
        tick(1);
        // The cell at -1 has delay 0 and the cell at 1 has delay 2, and the origin cell itself is
        // not listed.
        ServerPlayNetworking.send(player, new SweepPayload(player.getId() + 1, false, true, 6, 2, 0, true, new BlockPos(0, 1, 2),
                List.of(new SweepPayload.Cell(-1, 0, 0, 0), new SweepPayload.Cell(1, 0, 0, 2))));
        tick(1);
        assertTrue(Stalks.holds(new BlockPos(-1, 1, 2)) && Stalks.holds(new BlockPos(1, 1, 2)));
        assertFalse(Stalks.holds(new BlockPos(0, 1, 2)));
        mc.gameRenderer.renderLevel(0f);
        assertEquals(List.of("entity_cutout(minecraft:textures/atlas/blocks.png):32"), mc.renderBuffers().bufferSource().drawn,
                "the cell cut at once falls as a crop of four planes, the other waits for its tick");
        // A sweep with another player's id leaves this player's hand unposed.
        assertFalse(Sweeper.poseActive());
    }

    @Test
    void handIsPosedThroughTheSweepUnlessFirstPersonIsOff() {
        fill(-1, 1, 1, 2, RIPE);
        fill(-1, 1, 1, 3, RIPE);
        hold(Items.WOODEN_HOE);
        tick(5);
        useOnClient(new BlockPos(0, 1, 2));
        // After four steps the hoe is in the follow-through of the sweep.
        tick(4);
        Vector3f posed = hoeTurn();
        assertTrue(Math.abs(posed.x) > 20, "swept aside in the follow-through, not the game's swing: " + posed);
        // firstPerson is static, so it is set back in the finally block to keep later tests from
        // seeing it off.
        Sweeper.firstPerson = false;
        try {
            tick(Config.get().cooldownTicks);
            useOnClient(new BlockPos(0, 1, 3));
            tick(4);
            Vector3f plain = hoeTurn();
            assertEquals(0, plain.x, 1e-3, "the game's own swing: no yaw");
            assertEquals(0, plain.z, 1e-3);
            assertTrue(plain.y < -20, "the game's swing pitches the hoe: " + plain);
        } finally {
            Sweeper.firstPerson = true;
        }
    }

    @Test
    void settingsPageChoosesTheStalkStyleAndPreviewsIt() throws Exception {
        ProfetSettings.register(HarvestSweep.ID, ClientConfig::page); // as the client entry does: the hub's tests empty it
        mc.setScreen(ProfetSettings.screen(null, HarvestSweep.ID));
        ProfetSettingsScreen hub = (ProfetSettingsScreen) mc.screen;
        mc.render(0, 0);
        assertArrayEquals(new String[] {"Cut", "Pop", "Off"}, hub.debugSelected().find("stalks").options);
        // debugPoint gives the screen point of option 1, "Pop", in the stalks row. Hover, press
        // and release together make one click.
        int[] next = hub.debugPoint("stalks", 1);
        hub.debugHover(next[0], next[1]);
        hub.mouseClicked(next[0], next[1], 0);
        hub.mouseReleased(next[0], next[1], 0);
        GuiGraphics frame = mc.render(next[0], next[1]);
        assertEquals("pop", ClientConfig.get().stalks);
        // The choice is saved to the client config file at once.
        assertTrue(Files.readString(gameDir.resolve("config/harvestsweep-client.json")).contains("\"pop\""));
        assertEquals("stalks", hub.debugPreviewKind());
        // The frame drawn after the choice contains the preview field in the newly chosen style.
        assertTrue(frame.drawn.stream().anyMatch(d -> d.what().startsWith("minecraft:textures/block/wheat_stage")), "the field is drawn");
    }
}
