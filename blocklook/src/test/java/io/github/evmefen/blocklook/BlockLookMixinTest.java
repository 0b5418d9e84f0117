/*
 * Drives BlockLook through client and server ticks on a linked pair and checks the jobs its mixins
 * add to the game. These are holding back a cell's block changes, recording old states in the
 * journal, tracking mesh rebuilds, keeping block light while a copy rests, freezing the light
 * flicker, and refusing the Iris mixins when Iris is absent. tick runs the server before the
 * client in each round, so a server change reaches the client in the same round.
 */
package io.github.evmefen.blocklook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.blocklook.mixin.MixinPlugin;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** BlockLook's mixin-driven jobs, with its mixins applied by the stand-in loader. */
class BlockLookMixinTest {
    static final BlockState STONE = Blocks.STONE.defaultBlockState();
    static final BlockState GLASS = Blocks.GLASS.defaultBlockState();
    static final BlockState AIR = Blocks.AIR.defaultBlockState();
    final BlockPos pos = new BlockPos(8, 10, 8);
    Minecraft mc;
    MinecraftServer server;
    ClientLevel level;

    @BeforeEach
    void world() {
        mc = new Minecraft();
        server = new MinecraftServer();
        // Links the server to the client's connection, so server-side setBlock calls reach this
        // client level.
        server.connect(mc.getConnection());
        level = new ClientLevel();
        mc.setLevel(level);
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            mc.tick();
        }
    }

    @Test
    void heldCellDefersOwnAndServerChangesUntilReleaseOrFailsafe() {
        // A hold without a tick count defers both the client's own change and the one the server
        // sends until release, and the level keeps showing air meanwhile.
        BlockLook.hold(pos);
        assertTrue(level.setBlock(pos, GLASS, 3), "a deferred change reports success");
        server.overworld().setBlock(pos, STONE, 3);
        tick(1);
        assertEquals(AIR, level.getBlockState(pos));
        assertTrue(BlockLook.waiting(pos));
        BlockLook.release(pos);
        assertFalse(BlockLook.waiting(pos));
        assertEquals(STONE, level.getBlockState(pos), "the last change wins");

        // With a count of 3, the hold survives three rounds and gives way on the fourth, which
        // applies the server's glass.
        BlockLook.hold(pos, 3);
        server.overworld().setBlock(pos, GLASS, 3);
        tick(3);
        assertEquals(STONE, level.getBlockState(pos));
        tick(1);
        assertEquals(GLASS, level.getBlockState(pos), "applied when the failsafe runs out");
        level.setBlock(pos, AIR, 3);
        assertEquals(AIR, level.getBlockState(pos), "an expired hold defers nothing");
    }

    @Test
    void journalSeesChunkChangesAndMeshBuilds() {
        assertTrue(BlockLook.meshShows(new BlockPos(40, 20, 40)), "no recent change");
        level.setBlock(pos, STONE, 3);
        // Eleven ticks take the stone's placement out of the journal's window, so setting air next
        // records stone as the old state.
        tick(11);
        level.setBlock(pos, AIR, 3);
        assertEquals(STONE, Journal.state(pos.asLong(), level.getGameTime()));
        // Not shown yet, because the section's mesh has not been rebuilt since the change.
        assertFalse(BlockLook.meshShows(pos));
        server.overworld().setBlock(pos, GLASS, 3);
        tick(1);
        assertTrue(BlockLook.meshShows(pos), "the section's mesh was rebuilt after the change");
        assertEquals(STONE, Journal.state(pos.asLong(), level.getGameTime()), "the first old state in a window stays");
    }

    @Test
    void lightHoldKeepsSectionLightWhileACopyRests() {
        BlockPos lamp = new BlockPos(8, 40, 8), near = lamp.relative(Direction.UP);
        level.setBlock(lamp, Blocks.GLOWSTONE.defaultBlockState(), 3);
        // Twelve rounds let the glowstone spread its light, giving 14 on the block above, one less
        // than glowstone emits.
        tick(12);
        assertEquals(14, level.getBrightness(LightLayer.BLOCK, near));

        level.setBlock(lamp, AIR, 3);
        LookPass pass = LookPass.of(MultiBufferSource.immediateWithBuffers(Map.of(), new BufferBuilder(256)));
        // A resting copy of the glowstone at its old spot keeps the section's block light from
        // dropping, even though the block is gone.
        BlockLook.draw(Blocks.GLOWSTONE.defaultBlockState(), lamp, new PoseStack(), pass, 0, 0);
        tick(1);
        assertEquals(14, level.getBrightness(LightLayer.BLOCK, near), "held while the copy rests");

        // Three ticks without a copy start the fade; each fading step re-meshes the section.
        mc.levelRenderer.meshes.clear();
        tick(3);
        assertTrue(mc.levelRenderer.meshes.containsKey(SectionPos.asLong(lamp)));
        // Eleven more rounds finish the fade down to the light the level really has, which is
        // none.
        tick(11);
        assertEquals(0, level.getBrightness(LightLayer.BLOCK, near), "faded to the live light");
    }

    @Test
    void stillLightStopsTheFlicker() throws Exception {
        // The field is private, so it is read by reflection from the client's light texture.
        Field flicker = LightTexture.class.getDeclaredField("blockLightRedFlicker");
        flicker.setAccessible(true);
        Fixture.still(false);
        tick(5);
        assertNotEquals(0f, flicker.getFloat(mc.gameRenderer.lightTexture()));
        Fixture.still(true);
        tick(1);
        assertEquals(0f, flicker.getFloat(mc.gameRenderer.lightTexture()));
        // Turned off again so that later tests see the flicker.
        Fixture.still(false);
    }

    @Test
    void pluginSkipsTheIrisMixinsWithoutIris() {
        MixinPlugin plugin = new MixinPlugin();
        String pkg = "io.github.evmefen.blocklook.mixin.compat.";
        assertFalse(plugin.shouldApplyMixin("net.irisshaders.iris.shadows.ShadowRenderer", pkg + "IrisShadowBufferMixin"));
        assertFalse(plugin.shouldApplyMixin("net.irisshaders.iris.vertices.ExtendedDataHelper", pkg + "IrisMidBlockMixin"));
        // Mixins outside the Iris set are still applied.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.client.Minecraft", pkg + "IndigoCullMixin"));
    }
}
