/*
 * Sets up a client joined to an integrated server in a temporary game directory and plants one
 * ripe wheat cell. The server then sends the client a sweep marked as another player's, in which
 * that single cell is cut at once. After one tick of the server and the client, the test draws a
 * frame and checks that the shadow pass received the cut stalk with the block id that the shader
 * pack gives ripe wheat.
 */
package io.github.evmefen.harvestsweep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.evmefen.harvestsweep.net.SweepPayload;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.irisshaders.iris.shadows.ShadowRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.loader.Mods;

/** Harvest Sweep's Iris paths, run with the stand-in Iris present and its shader pack in use (-Dstandin.iris=on). */
class HarvestSweepIrisTest {
    @TempDir Path gameDir;

    @Test
    void stalksAreDrawnIntoTheShadowPassWithTheirBlockIds() {
        // The property is set before anything starts, so config files are read and written under
        // the temporary directory.
        System.setProperty("standin.gameDir", gameDir.toString());
        Mods.start();
        Minecraft mc = new Minecraft();
        MinecraftServer server = new MinecraftServer();
        server.connect(mc.getConnection());
        mc.setLevel(new ClientLevel());
        BlockPos cell = new BlockPos(0, 1, 2);
        server.overworld().setBlock(cell, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7), Block.UPDATE_ALL);
        ServerPlayer player = server.overworld().players().get(0);
        // An id one past the player's makes this another player's sweep, done with a hoe in the
        // main hand. Its only cell sits at offset zero from the origin with delay zero, so the
        // client starts it falling at once.
        ServerPlayNetworking.send(player, new SweepPayload(player.getId() + 1, false, true, 6, 2, 0, true, cell,
                List.of(new SweepPayload.Cell(0, 0, 0, 0))));
        server.tickServer(() -> true);
        mc.tick();
        // Cleared so the assertion sees only the draws of the frame rendered next.
        ShadowRenderer.drawn.clear();
        mc.gameRenderer.renderLevel(0f);
        assertEquals(List.of("cutout:32 block ids [4]"), ShadowRenderer.drawn, "ripe wheat has the pack's id 4");
        System.clearProperty("standin.gameDir");
    }
}
