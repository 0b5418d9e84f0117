/*
 * Checks BlockLook through its public calls on a client level with no server. It covers capturing
 * a cell's state, grouping solid cells, drawing a copy into a pass along with the number of faces
 * it emits, and the exactness labels for blocks a copy cannot fully show. Level ticks are run by
 * hand to move past the journal's window.
 */
package io.github.evmefen.blocklook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** BlockLook's jobs through its public calls, on a stand-in client level. */
class BlockLookTest {
    static final BlockState STONE = Blocks.STONE.defaultBlockState();
    static final BlockState AIR = Blocks.AIR.defaultBlockState();
    final BlockPos pos = new BlockPos(8, 10, 8);
    Minecraft mc;
    ClientLevel level;

    @BeforeEach
    void world() {
        mc = new Minecraft();
        level = new ClientLevel();
        mc.setLevel(level);
    }

    @Test
    void captureKeepsTheStateInTheJournal() {
        level.setBlock(pos, STONE, 3);
        // Eleven ticks first age the placement out of the journal's window.
        for (int i = 0; i < 11; i++) level.tick(() -> true);
        assertEquals(STONE, BlockLook.capture(pos));
        level.setBlock(pos, AIR, 3);
        assertEquals(STONE, Journal.state(pos.asLong(), level.getGameTime()));
        // With no level set, capture has nothing to read and gives null.
        mc.setLevel(null);
        assertNull(BlockLook.capture(pos));
    }

    @Test
    void groupKeepsItsSolidCells() {
        level.setBlock(pos, STONE, 3);
        level.setBlock(pos.relative(Direction.UP), Blocks.GLASS.defaultBlockState(), 3);
        // The cell below was never set, so it is air and is left out, leaving stone and glass as
        // two.
        LookGroup group = LookGroup.capture(List.of(pos, pos.relative(Direction.UP), pos.relative(Direction.DOWN)));
        assertEquals(2, group.size());
        group.leave(pos);
        assertEquals(1, group.size());
    }

    @Test
    void drawSendsTheCopyToThePassBuffers() {
        level.setBlock(pos.relative(Direction.EAST), STONE, 3);
        // Past the journal's window, so the neighbour reads as stone
        for (int i = 0; i < 11; i++) level.tick(() -> true);
        List<Copy> rendering = new ArrayList<>();
        // Overriding endVertex records BlockLook.current at each emitted vertex, which shows which
        // copy is current while it renders.
        BufferBuilder shared = new BufferBuilder(256) {
            @Override public void endVertex() {
                rendering.add(BlockLook.current);
                super.endVertex();
            }
        };
        MultiBufferSource.BufferSource source = MultiBufferSource.immediateWithBuffers(Map.of(), shared);
        LookPass pass = LookPass.of(source);

        assertTrue(BlockLook.draw(STONE, pos, new PoseStack(), pass, 0, 0));
        assertEquals(5 * 4, shared.vertices.size(), "at rest the face against stone is culled");
        assertEquals(pos, rendering.get(0).home, "the copy being rendered is current");
        assertNull(BlockLook.current);
        // The last two arguments move and turn the copy. Moving or turning it, even by negative
        // amounts, stops the culling and emits all six faces, so 20 plus 24 gives 44.
        assertTrue(BlockLook.draw(STONE, pos, new PoseStack(), pass, -1, -5));
        assertEquals(11 * 4, shared.vertices.size(), "negative moved and turned draw all sides too");
        // Each of these draws adds six faces: 44 becomes 68, then 92 after the turn.
        assertTrue(BlockLook.draw(STONE, pos, new PoseStack(), pass, 0.5f, 0));
        assertEquals(17 * 4, shared.vertices.size(), "a moving copy draws all sides");
        assertTrue(BlockLook.draw(STONE, pos, new PoseStack(), pass, 0, 30));
        assertEquals(23 * 4, shared.vertices.size(), "a turning copy draws all sides");

        pass.flush();
        // All four draws used one render type, so the flush makes a single draw of 20 + 24 + 24 +
        // 24 = 92 vertices.
        assertEquals(List.of("cutout_mipped:92"), source.drawn);
        // Air and barrier give no copy and return false, adding nothing to the buffer the flush
        // emptied.
        assertFalse(BlockLook.draw(AIR, pos, new PoseStack(), pass, 0, 0));
        assertFalse(BlockLook.draw(Blocks.BARRIER.defaultBlockState(), pos, new PoseStack(), pass, 0, 0));
        assertTrue(shared.vertices.isEmpty());
    }

    @Test
    void exactnessNamesWhatACopyCannotShow() {
        assertEquals("EXACT", BlockLook.exactness(STONE));
        assertEquals("FALLBACK:block-entity-renderer-not-drawn", BlockLook.exactness(Blocks.CHEST.defaultBlockState()));
        // Each label names what a copy leaves out, and without a pack both shader queries read
        // false.
        assertEquals("FALLBACK:fluid-not-drawn", BlockLook.exactness(Blocks.WATER.defaultBlockState()));
        assertFalse(BlockLook.shaderPack());
        assertFalse(BlockLook.separateAo());
    }

}
