package io.github.evmefen.harvestsweep.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.harvestsweep.client.compat.Iris;
import io.github.evmefen.harvestsweep.harvest.CropKind;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Shared crop block drawing for the sweep animation. */
public final class CropDraw {
    /** Model quads and their resolved tint colors, cached per block state. */
    private static final class Model {
        final List<BakedQuad> quads = new ArrayList<>();
        int[] tints;
    }

    /**
     * Keyed by identity, since each block state is one shared instance.
     */
    private static final Map<BlockState, Model> MODELS = new IdentityHashMap<>();
    /**
     * Scratch vector reused for every vertex, so calls to crop must not overlap.
     */
    private static final Vector3f V = new Vector3f();
    /**
     * The wheat model seen on the last lookup; a different instance means the models were rebaked.
     */
    private static Object modelSet;

    /** Tall crops, and all crops while a shader pack is active, go through the vanilla block path. */
    private static boolean asBlock(BlockState state) {
        return Iris.shaders() || CropKind.isTall(state);
    }

    private static final RenderType CUTOUT = RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS);
    private final MultiBufferSource.BufferSource out;
    /** Render types drawn into since the last flush. */
    private final List<RenderType> used = new ArrayList<>(3);

    public CropDraw(MultiBufferSource.BufferSource out) {
        this.out = out;
    }

    /** Packed light at the given position. */
    static int light(ClientLevel level, BlockPos pos) {
        return LevelRenderer.getLightColor(level, pos);
    }

    /** Ends only the batches this drawer used. */
    public void flush() {
        for (RenderType type : used) {
            out.endBatch(type);
        }
        used.clear();
    }

    private VertexConsumer buffer(RenderType type) {
        // Each type is listed once, so flush ends each batch once.
        if (!used.contains(type)) {
            used.add(type);
        }
        return out.getBuffer(type);
    }

    /**
     * Collects face quads, then unculled quads, and resolves one color per tint index used.
     */
    private static Model model(BlockState state, ClientLevel level, BlockPos at) {
        var mc = Minecraft.getInstance();
        // A resource reload swaps the baked models; drop the cache when that happens.
        var set = mc.getBlockRenderer().getBlockModel(Blocks.WHEAT.defaultBlockState());
        if (set != modelSet) {
            MODELS.clear();
            modelSet = set;
        }
        var m = MODELS.get(state);
        if (m != null) return m;
        m = new Model();
        var baked = mc.getBlockRenderer().getBlockModel(state);
        var random = RandomSource.create();
        for (var d : Direction.values()) {
            // The same seed for every face keeps randomized models on one variant, so the cached
            // quads stay stable.
            random.setSeed(42L);
            m.quads.addAll(baked.getQuads(state, d, random));
        }
        random.setSeed(42L);
        m.quads.addAll(baked.getQuads(state, null, random));
        // With no tinted quad max stays -1 and tints is empty.
        int max = -1;
        for (var q : m.quads) max = Math.max(max, q.getTintIndex());
        m.tints = new int[max + 1];
        for (int i = 0; i <= max; i++)
            m.tints[i] = mc.getBlockColors().getColor(state, level, at, i) | 0xff000000; // force opaque alpha
        MODELS.put(state, m);
        return m;
    }

    /** Draw a crop state at the pose's current origin. */
    void crop(ClientLevel level, BlockState state, BlockPos at, PoseStack ps, int light) {
        var m = model(state, level, at);
        var blocks = Minecraft.getInstance().getBlockRenderer();
        if (!m.quads.isEmpty() && asBlock(state)) {
            // Vanilla block tessellation into the moving-block buffer, tagged for shader packs
            var raw = buffer(ItemBlockRenderTypes.getMovingBlockRenderType(state));
            // The tag target is set only around Iris.tag and cleared right after.
            Iris.tagging(state, at);
            var vc = Iris.tag(raw);
            Iris.tagging(null, null);
            // Push and pop leave the caller's pose unchanged after tessellation.
            ps.pushPose();
            blocks.getModelRenderer().tesselateBlock(level, blocks.getBlockModel(state), state, at, ps, vc, false,
                    RandomSource.create(), state.getSeed(at), OverlayTexture.NO_OVERLAY);
            ps.popPose();
            Iris.untag(raw);
            return;
        }
        if (m.quads.isEmpty()) {
            // No model quads to draw from the cache: let the block renderer handle it
            blocks.renderSingleBlock(state, ps, out, light, OverlayTexture.NO_OVERLAY);
            // renderSingleBlock writes into out directly; its type is recorded here so flush ends
            // that batch.
            used.add(ItemBlockRenderTypes.getRenderType(state, false));
            return;
        }
        var mat = ps.last().pose();
        var vc = buffer(CUTOUT);
        for (var q : m.quads) {
            int ti = q.getTintIndex();
            // Untinted quads (index -1) or out-of-range indices get -1, which is opaque white.
            int color = ti >= 0 && ti < m.tints.length ? m.tints[ti] : -1;
            var d = q.getVertices();
            // The code reads offsets 0-2 as position and 4-5 as texture coordinates; 32 ints give
            // a stride of 8.
            int stride = d.length / 4; // ints per vertex
            for (int v = 0; v < 4; v++) {
                int o = v * stride;
                float x = Float.intBitsToFloat(d[o]);
                float y = Float.intBitsToFloat(d[o + 1]);
                float z = Float.intBitsToFloat(d[o + 2]);
                float tu = Float.intBitsToFloat(d[o + 4]);
                float tv = Float.intBitsToFloat(d[o + 5]);
                mat.transformPosition(x, y, z, V);
                // Every vertex gets the fixed normal (0, 1, 0), untransformed by the pose.
                vc.addVertex(V.x, V.y, V.z, color, tu, tv, OverlayTexture.NO_OVERLAY, light, 0, 1, 0);
            }
        }
    }
}
