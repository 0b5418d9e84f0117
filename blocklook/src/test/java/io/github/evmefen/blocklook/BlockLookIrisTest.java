/*
 * Runs BlockLook with Iris present and a shader pack reported in use, both switched through system
 * properties. It checks what changes under shaders: the pack and separate-AO queries, which Iris
 * mixins the plugin accepts, the extra data each vertex of a copy carries, and the replay of a
 * resting copy into the shadow pass. Each test gets a fresh client and level.
 */
package io.github.evmefen.blocklook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.blocklook.compat.Iris;
import io.github.evmefen.blocklook.mixin.MixinPlugin;

import java.util.List;
import java.util.Map;

import net.irisshaders.iris.shadows.ShadowRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** BlockLook's Iris paths, run with the stand-in Iris present and its shader pack in use (-Dstandin.iris=on). */
class BlockLookIrisTest {
    static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * A negative Z makes the in-section cell check meaningful: 35, 10 and -3 masked with 15 give
     * 3, 10 and 13, the values the copy test expects.
     */
    final BlockPos pos = new BlockPos(35, 10, -3);
    Minecraft mc;
    MultiBufferSource.BufferSource frame;

    @BeforeEach
    void world() {
        mc = new Minecraft();
        mc.setLevel(new ClientLevel());
        // Every render type falls back to this one builder, and the source records each draw it
        // makes, which the copy test expects to stay empty.
        frame = MultiBufferSource.immediateWithBuffers(Map.of(), new BufferBuilder(256));
    }

    @AfterEach
    void packOn() {
        // Puts the pack back on and drops the AO override after every test, so a test that changes
        // them cannot affect the next one.
        System.setProperty("standin.iris", "on");
        System.clearProperty("standin.iris.separateAo");
    }

    @Test
    void shaderQueriesAndExactnessFollowThePack() {
        assertTrue(Iris.present());
        assertEquals("EXACT", BlockLook.exactness(STONE), "every Iris handle matched");
        assertTrue(BlockLook.shaderPack());
        assertFalse(BlockLook.separateAo());
        // Separate AO follows its own property while the pack is on, but reads false once the pack
        // is off, even though that property is still true.
        System.setProperty("standin.iris.separateAo", "true");
        assertTrue(BlockLook.separateAo());
        System.setProperty("standin.iris", "off");
        assertFalse(BlockLook.shaderPack());
        assertFalse(BlockLook.separateAo(), "no separate AO without a pack in use");
    }

    @Test
    void pluginAppliesTheIrisMixinsToTheirShape() {
        MixinPlugin plugin = new MixinPlugin();
        String pkg = "io.github.evmefen.blocklook.mixin.compat.";
        assertTrue(plugin.shouldApplyMixin("net.irisshaders.iris.shadows.ShadowRenderer", pkg + "IrisShadowBufferMixin"));
        assertTrue(plugin.shouldApplyMixin("net.irisshaders.iris.vertices.ExtendedDataHelper", pkg + "IrisMidBlockMixin"));
        // Having Iris present is not enough here, because the renderEntities shape this mixin
        // expects is not the one found.
        assertFalse(plugin.shouldApplyMixin("net.irisshaders.iris.shadows.ShadowRenderer", pkg + "IrisShadowMixin"),
                "IrisShadowMixin wants the 8-argument renderEntities without a buffer source");
    }

    @Test
    void copyUnderShadersCarriesItsBlockIdCellAndCentre() {
        System.setProperty("standin.iris.separateAo", "true");
        LookPass pass = LookPass.of(frame);
        assertTrue(BlockLook.draw(STONE, pos, new PoseStack(), pass, 0, 0));
        // The copy lands in BlockLook's own cutout-mipped buffer. Its 24 vertices are six faces of
        // four, because no neighbour is set and so no face is culled.
        List<BufferBuilder.Vertex> drawn = ((BufferBuilder) pass.buffers.getBuffer(RenderType.cutoutMipped())).vertices;
        assertEquals(24, drawn.size());
        for (BufferBuilder.Vertex v : drawn) {
            // Id 1, no emission, the home's cell in its section; the mid-block points from the corner to the centre.
            assertEquals(List.of(1, 0, 3, 10, 13), List.of(v.extra()[0], v.extra()[1], v.extra()[2], v.extra()[3], v.extra()[4]));
            for (int axis = 0; axis < 3; axis++) {
                float toCentre = 0.5f - (axis == 0 ? v.x() : axis == 1 ? v.y() : v.z());
                assertEquals((int) (toCentre * 64) & 0xff, v.extra()[5] >> axis * 8 & 0xff);
            }
            assertEquals(0xFFFFFF, v.color() & 0xFFFFFF, "separate AO: the shade moves into alpha");
        }
        pass.flush();
        assertTrue(frame.drawn.isEmpty(), "under shaders the copy goes to BlockLook's own buffers");
    }

    @Test
    void copyAtRestIsReplayedIntoTheShadowPass() {
        mc.levelRenderer.renderLevel(0f, mc.gameRenderer.getMainCamera()); // replays what other tests queued
        // Cleared after that first replay, so the log holds only this test's copy.
        ShadowRenderer.drawn.clear();
        LookPass pass = LookPass.of(frame);
        BlockLook.draw(STONE, pos, new PoseStack(), pass, 0, 0);
        pass.flush();
        // The render after the flush replays the resting copy once into the shadow pass, logged
        // with its render type, vertex count and the block ids seen.
        mc.levelRenderer.renderLevel(0f, mc.gameRenderer.getMainCamera());
        assertEquals(List.of("cutout_mipped:24 block ids [1]"), ShadowRenderer.drawn);
        // A third render adds no entry, because each replay empties what was queued.
        mc.levelRenderer.renderLevel(0f, mc.gameRenderer.getMainCamera());
        assertEquals(1, ShadowRenderer.drawn.size(), "each copy is replayed once");
    }
}
