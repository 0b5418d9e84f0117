package io.github.evmefen.vanillatimber.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.vanillatimber.net.TreeFall;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

/**
 * The light a block's faces get where it rests.
 *
 * {@link ModelBlockRenderer} lights a block's model against a getter of our own, and hands the lit
 * quads to a sink that records each quad's shaded colours and lights instead of drawing them.
 */
final class RestLight {
    private final ModelBlockRenderer renderer;
    private final Getter getter = new Getter();
    private final Sink sink = new Sink();
    private final Map<BakedQuad, int[]> quads = new IdentityHashMap<>();

    void begin() {}

    void end() {}

    /** The cells of a whole fall message, placed at its origin; leaf cells are remembered apart. */
    RestLight(ClientLevel level, TreeFall msg, boolean treeOnly) {
        renderer = new ModelBlockRenderer(Minecraft.m_91087_().m_91298_());
        getter.level = level;
        getter.treeOnly = treeOnly;
        BlockPos o = msg.origin();
        int[] cells = msg.cells();
        for (int i = 0; i < msg.blocks(); i++) {
            // Each cell is four ints: the x, y and z offsets from the origin, then a word whose
            // bit 0 marks a leaf.
            long at = BlockPos.m_121882_(o.m_123341_() + cells[i * 4],
                    o.m_123342_() + cells[i * 4 + 1],
                    o.m_123343_() + cells[i * 4 + 2]);
            // The word shifted right by 2 is the palette index; word 13 is palette entry 3 with
            // the leaf bit set.
            getter.tree.put(at, msg.palette().get(cells[i * 4 + 3] >> 2));
            if ((cells[i * 4 + 3] & 1) != 0) getter.leaves.add(at);
        }
    }

    /** Given cells over the level, with the {@code air} positions read as air. */
    RestLight(ClientLevel level, Long2ObjectOpenHashMap<BlockState> lying, LongOpenHashSet air) {
        renderer = new ModelBlockRenderer(Minecraft.m_91087_().m_91298_());
        getter.level = level;
        getter.tree.putAll(lying);
        // The air set is held by reference, and the caller's later changes show through.
        getter.air = air;
    }

    /** Four packed colours then four lights of a quad from the last {@link #run}, or {@code null}. */
    int[] get(Object quad) {
        return quads.get(quad);
    }

    /** Lights {@code state} at {@code cell}, recording every quad it produces. */
    void run(BlockPos cell, BlockState state) {
        // Quads from the previous run are dropped, so get only returns this cell's quads.
        quads.clear();

        BlockPos at = cell.m_7949_();
        // When a non-leaf cell is lit against the tree alone, the tree's leaves read as air.
        getter.skipLeaves = getter.treeOnly && !getter.leaves.contains(at.m_121878_());

        ModelBlockRenderer.m_111000_();
        // The finally makes the call below run even if tesselation throws.
        try {
            renderer.m_234379_(getter, Minecraft.m_91087_().m_91289_().m_110910_(state), state, at,
                    new PoseStack(), sink, true, RandomSource.m_216327_(), state.m_60726_(at),
                    OverlayTexture.f_118083_);
        } finally {
            ModelBlockRenderer.m_111077_();
        }
    }

    /**
     * Records instead of drawing: every per-vertex call returns the sink itself and writes
     * nothing.
     */
    private final class Sink implements VertexConsumer {
        @Override
        public void m_85995_(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float r, float g, float b,
                             int[] lights, int overlay, boolean readExisting) {
            colors(quad.m_111303_(), brightness, r, g, b, lights, quad);
        }

        /** The vertex colours times shade and tint, packed as ARGB, followed by the vertex lights. */
        private void colors(int[] vertices, float[] brightness, float r, float g, float b, int[] lights, BakedQuad quad) {
            int[] v = new int[8];
            for (int i = 0; i < 4; i++) {
                // The colour is the fourth of each vertex's eight ints.
                int c = vertices[i * 8 + 3];
                // The colour is read with red in the low byte and repacked with red high and alpha
                // opaque. For example, red 255 at brightness 0.8 and r 1 gives 204.
                v[i] = 0xFF000000
                        | (int) ((c & 0xFF) * brightness[i] * r) << 16
                        | (int) ((c >> 8 & 0xFF) * brightness[i] * g) << 8
                        | (int) ((c >> 16 & 0xFF) * brightness[i] * b);
                v[4 + i] = lights[i];
            }
            // Keyed by identity, so get finds a quad only through the same BakedQuad object.
            quads.put(quad, v);
        }

        @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() {}
        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}
    }

    /** The tree's cells over the level (or over air when tree-only), without directional shade. */
    private static final class Getter implements BlockAndTintGetter {
        ClientLevel level;
        boolean treeOnly, skipLeaves;
        final Long2ObjectOpenHashMap<BlockState> tree = new Long2ObjectOpenHashMap<>();
        final LongOpenHashSet leaves = new LongOpenHashSet();
        /** Positions read as air, or {@code null}. */
        LongOpenHashSet air;

        /**
         * Always 1, so the recorded colours carry no directional shade.
         */
        @Override public float m_7717_(Direction direction, boolean shade) { return 1.0F; }
        /**
         * Light always comes from the real level, treeOnly or not; only the block reads see the
         * tree alone.
         */
        @Override public LevelLightEngine m_5518_() { return level.m_5518_(); }

        @Override public BlockState m_8055_(BlockPos pos) {
            BlockState s = tree.get(pos.m_121878_());
            // Tree cells win over both the air set and the level.
            if (s != null) return skipLeaves && leaves.contains(pos.m_121878_()) ? Blocks.f_50016_.m_49966_() : s;

            // The air set overrides the level, but not tree cells.
            if (air != null && air.contains(pos.m_121878_())) return Blocks.f_50016_.m_49966_();

            return treeOnly ? Blocks.f_50016_.m_49966_() : level.m_8055_(pos);
        }

        @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
        @Override public BlockEntity m_7702_(BlockPos pos) { return null; }
        @Override public int m_6171_(BlockPos pos, ColorResolver color) { return level.m_6171_(pos, color); }
        @Override public int m_141928_() { return level.m_141928_(); }
        @Override public int m_141937_() { return level.m_141937_(); }
    }
}
