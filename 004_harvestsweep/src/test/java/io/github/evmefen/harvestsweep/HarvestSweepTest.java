package io.github.evmefen.harvestsweep;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.harvestsweep.net.ConfigPayload;
import io.github.evmefen.harvestsweep.net.SweepPayload;
import io.github.evmefen.harvestsweep.selftest.TestMods;
import io.github.evmefen.harvestsweep.sweep.Sweeps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.loader.Mods;

/** Harvest Sweep's jobs, with the mod started by the stand-in loader through its Fabric entries. */
class HarvestSweepTest {
    static final BlockState RIPE = Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7);
    static final BlockState SEEDED = Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 0);
    static final List<ConfigPayload> CONFIGS = new ArrayList<>();
    static final List<SweepPayload> SWEEPS = new ArrayList<>();
    @TempDir Path gameDir;
    Minecraft mc;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer player;

    @BeforeAll
    static void start() {
        Mods.start();
        ClientPlayNetworking.registerGlobalReceiver(ConfigPayload.TYPE, (p, ctx) -> CONFIGS.add(p));
        ClientPlayNetworking.registerGlobalReceiver(SweepPayload.TYPE, (p, ctx) -> SWEEPS.add(p));
    }

    @BeforeEach
    void world() {
        System.setProperty("standin.gameDir", gameDir.toString());
        Config.load();
        join();
    }

    @AfterEach
    void leave() {
        System.clearProperty("standin.gameDir");
    }

    /** A client joins a new integrated server; its player stands at (0.5, 1, 0.5) facing south. */
    void join() {
        CONFIGS.clear();
        SWEEPS.clear();
        mc = new Minecraft();
        server = new MinecraftServer();
        server.connect(mc.getConnection());
        mc.setLevel(new ClientLevel());
        level = server.overworld();
        player = level.players().get(0);
        Sweeps.clearCooldown(player); // the same player (the same id) as the last test's, on a server whose time starts at 0
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            mc.tick();
        }
    }

    void fill(int x1, int x2, int y, int z, BlockState state) {
        for (int x = x1; x <= x2; x++) level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_ALL);
    }

    void column(int x, int z, Block plant, int height) {
        level.setBlock(new BlockPos(x, 0, z), Blocks.SAND.defaultBlockState(), Block.UPDATE_ALL);
        for (int y = 1; y <= height; y++) level.setBlock(new BlockPos(x, y, z), plant.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The player right-clicks the block with the main hand, as the game's block use runs it. */
    InteractionResult use(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    void hold(Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** The x of every cell in the row z, from -5 to 5, that holds the state. */
    Set<Integer> row(int z, BlockState state) {
        Set<Integer> xs = new TreeSet<>();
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
        tick(1);
        assertEquals(11, row(2, RIPE).size(), "the hoe has not met the crops yet");
        tick(10);
        // Netherite: 7 across and 2 ahead of the clicked row; the row behind it stays.
        assertEquals(Set.of(-3, -2, -1, 0, 1, 2, 3), row(2, SEEDED));
        assertEquals(Set.of(-3, -2, -1, 0, 1, 2, 3), row(3, SEEDED));
        assertEquals(11, row(1, RIPE).size());
        assertEquals(14, player.getInventory().countItem(Items.WHEAT));
        assertEquals(14, player.getInventory().countItem(Items.WHEAT_SEEDS), "one of each two seeds is replanted");
        assertEquals(1, player.getMainHandItem().getDamageValue());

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
            join();
            fill(-5, 5, 1, 2, RIPE);
            hold(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("hsmod", hoe[0])));
            use(new BlockPos(0, 1, 2));
            tick(10);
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
        assertEquals(InteractionResult.PASS, use(new BlockPos(3, 1, 2)));
        tick(Config.get().cooldownTicks);
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(3, 1, 3)));
    }

    @Test
    void sugarCaneIsCutToItsBottomBlockCactusAndBambooOnlyWhenSwitchedOn() {
        for (int x = -3; x <= 3; x++) column(x, 2, Blocks.SUGAR_CANE, 3);
        column(0, 3, Blocks.CACTUS, 3);
        hold(Items.NETHERITE_HOE);
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(0, 3, 2)));
        tick(10);
        for (int x = -3; x <= 3; x++) {
            assertTrue(level.getBlockState(new BlockPos(x, 1, 2)).is(Blocks.SUGAR_CANE));
            assertTrue(level.getBlockState(new BlockPos(x, 2, 2)).isAir());
        }
        assertEquals(14, player.getInventory().countItem(Items.SUGAR_CANE));
        assertTrue(level.getBlockState(new BlockPos(0, 3, 3)).is(Blocks.CACTUS), "cactus is off by default");

        Config.get().cactus = true;
        tick(Config.get().cooldownTicks);
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(0, 2, 3)));
        tick(10);
        assertTrue(level.getBlockState(new BlockPos(0, 2, 3)).isAir());
        assertEquals(2, player.getInventory().countItem(Items.CACTUS));
    }

    @Test
    void emptyHandCutsOnlyTheClickedStalk() {
        for (int x = -1; x <= 1; x++) column(x, 2, Blocks.SUGAR_CANE, 3);
        hold(Items.AIR);
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(0, 1, 2)));
        tick(10);
        assertTrue(level.getBlockState(new BlockPos(0, 2, 2)).isAir());
        assertTrue(level.getBlockState(new BlockPos(1, 3, 2)).is(Blocks.SUGAR_CANE));
        assertEquals(2, player.getInventory().countItem(Items.SUGAR_CANE));
        assertTrue(SWEEPS.get(0).single());
    }

    @Test
    void configFileReachesJoiningClientAndBrokenFileGivesDefaults() throws Exception {
        Path file = gameDir.resolve("config/harvestsweep.json");
        assertTrue(Files.exists(file), "the defaults are written");
        Files.writeString(file, "{\"cooldownTicks\": 25, \"width\": [1, 2, 3, 4, 9], \"bamboo\": true}");
        Config.load();
        join();
        tick(1);
        ConfigPayload sent = CONFIGS.get(0);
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
        assertTrue(SWEEPS.isEmpty(), "payloads wait for the client's tick");
        tick(1);
        SweepPayload p = SWEEPS.get(0);
        assertEquals(player.getId(), p.sweeper());
        assertFalse(p.single());
        assertEquals(Set.of(new BlockPos(-1, 1, 2), new BlockPos(0, 1, 2), new BlockPos(1, 1, 2)),
                p.cells().stream().map(p::pos).collect(Collectors.toSet()));
        tick(10);
        assertEquals(SEEDED, mc.level.getBlockState(new BlockPos(0, 1, 2)), "the cut reaches the client's level");
    }
}
