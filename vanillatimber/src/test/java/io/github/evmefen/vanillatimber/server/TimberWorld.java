package io.github.evmefen.vanillatimber.server;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.loader.Mods;

/** A world as the start makes it, with the mods started by the loader the test run names: a client joined to an
 *  integrated server, its player at (0.5, 1, 0.5) facing south, grass under it and an oak ahead of it. */
abstract class TimberWorld {
    static final BlockPos BOTTOM = new BlockPos(0, 1, 3);
    @TempDir static Path gameDir;
    Minecraft mc;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer player;

    @BeforeAll
    static void load() {
        System.setProperty("standin.gameDir", gameDir.toString());
        Items.AIR.asItem(); // the game's own blocks and items are made at its start
        Mods.start();
    }

    @BeforeEach
    void join() {
        Config.reset();
        mc = new Minecraft();
        server = new MinecraftServer();
        connect();
    }

    void connect() {
        server.connect(mc.getConnection());
        mc.setLevel(new ClientLevel());
        level = server.overworld();
        player = level.players().get(0);
        for (int x = -6; x <= 6; x++) for (int z = -4; z <= 14; z++) set(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK.defaultBlockState());
    }

    @AfterEach
    void stop() {
        server.stop();
        Fall.probe = null;
    }

    void set(BlockPos pos, BlockState state) { level.setBlock(pos, state, Block.UPDATE_ALL); }

    /** Five logs from y 1 up, with a crown of leaves from y 4 to 6. */
    void oak() {
        for (int y = 1; y <= 5; y++) set(BOTTOM.offset(0, y - 1, 0), Blocks.OAK_LOG.defaultBlockState());
        leaves();
    }

    void leaves() {
        for (int y = 4; y <= 6; y++) for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            BlockPos p = BOTTOM.offset(dx, y - 1, dz);
            int d = Math.abs(dx) + Math.abs(dz) + (y == 6 ? 1 : 0);
            if (level.getBlockState(p).isAir() && (y < 6 || d <= 2)) set(p, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, d));
        }
    }

    void hold(Item item) { player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item)); }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            mc.tick();
        }
    }

    /** Survival mining, as the client does it: start, mine until its count of the block's progress is full, let go. */
    void mine(BlockPos pos) {
        int top = level.getMinBuildHeight() + level.getHeight();
        BlockState state = level.getBlockState(pos);
        player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, top, 0);
        if (level.getBlockState(pos) != state) return;
        float perTick = state.getDestroyProgress(player, level, pos);
        for (float done = perTick; done < 1f; done += perTick) tick(1);
        player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, Direction.UP, top, 0);
    }

    /** The logs of the oak still standing. */
    int logsStanding() {
        int n = 0;
        for (int y = 0; y < 5; y++) if (level.getBlockState(BOTTOM.offset(0, y, 0)).is(Blocks.OAK_LOG)) n++;
        return n;
    }

    /** Oak logs lying as items around the tree. */
    int logsDropped() {
        int n = 0;
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, new AABB(-20, -5, -20, 20, 20, 30), e -> true)) {
            if (e.getItem().is(Blocks.OAK_LOG.asItem())) n += e.getItem().getCount();
        }
        return n;
    }
}
