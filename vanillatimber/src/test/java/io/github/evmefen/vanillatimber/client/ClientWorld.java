package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.server.Config;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.loader.Mods;

/** The start's game: the mods started by the loader the run names, a client joined to a server (its own integrated
 *  one unless a test joins another), grass and an oak ahead of the player, who holds an iron axe. */
abstract class ClientWorld {
    static final BlockPos BOTTOM = new BlockPos(0, 1, 3);
    @TempDir static Path gameDir;
    Minecraft mc;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer player;

    @BeforeAll
    static void load() {
        System.setProperty("standin.gameDir", gameDir.toString());
        Mods.start();
    }

    void join(MinecraftServer to) {
        Config.reset();
        mc = new Minecraft();
        server = to;
        server.connect(mc.getConnection());
        mc.setLevel(new ClientLevel());
        level = server.overworld();
        player = level.players().get(0);
        for (int x = -6; x <= 6; x++) for (int z = -4; z <= 14; z++) set(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK.defaultBlockState());
        for (int y = 0; y < 5; y++) set(BOTTOM.offset(0, y, 0), Blocks.OAK_LOG.defaultBlockState());
        for (int y = 4; y <= 6; y++) for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            BlockPos p = BOTTOM.offset(dx, y - 1, dz);
            if (level.getBlockState(p).isAir() && (y < 6 || Math.abs(dx) + Math.abs(dz) <= 1)) set(p, Blocks.OAK_LEAVES.defaultBlockState());
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        tick(1);
    }

    void join() { join(new IntegratedServer()); }

    @AfterEach
    void stop() {
        mc.disconnect();
        server.stop();
    }

    void set(BlockPos pos, BlockState state) { level.setBlock(pos, state, Block.UPDATE_ALL); }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            mc.tick();
        }
    }

    /** A tick, then a frame as the start draws it; the layers it drew, with their vertex counts. */
    List<String> frame() {
        tick(1);
        mc.gameRenderer.renderLevel(0f);
        return mc.renderBuffers().bufferSource().drawn;
    }

    /** Survival mining of the block, as the client does it: start, mine until it breaks, let go. */
    void mine(BlockPos pos) {
        int top = level.getMinBuildHeight() + level.getHeight();
        BlockState state = level.getBlockState(pos);
        player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, top, 0);
        if (level.getBlockState(pos) != state) return;
        float perTick = state.getDestroyProgress(player, level, pos);
        for (float done = perTick; done < 1f; done += perTick) tick(1);
        player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, Direction.UP, top, 0);
    }
}
