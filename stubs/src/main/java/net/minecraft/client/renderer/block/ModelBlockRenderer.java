// Stand-in for the host game: draws a block's baked model in a level, with flat light (from the cell a face looks
// into, or the block's own cell for faces never culled) and the level's face shade, skipping faces an occluding
// neighbour hides when asked to. Each quad goes to the consumer whole (putBulkData). It keeps no light cache.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    public ModelBlockRenderer() {}

    /** Block tints are the level's own in the stand-in (none), so the colours are not kept. */
    public ModelBlockRenderer(BlockColors colors) {}

    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack pose,
                               VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int overlay) {
        tesselateBlock(level, model, state, pos, pose, consumer, checkSides, random, seed, overlay, ModelData.EMPTY, null);
    }
    public void m_234379_(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack pose,
                          VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int overlay) {
        tesselateBlock(level, model, state, pos, pose, consumer, checkSides, random, seed, overlay);
    }

    /** The quads the model gives for the layer with its data for this block. */
    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack pose,
                               VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int overlay,
                               ModelData data, RenderType layer) {
        for (Direction d : Direction.values()) {
            BlockPos next = pos.relative(d);
            if (checkSides && level.getBlockState(next).canOcclude()) continue;
            random.setSeed(seed);
            putQuads(level, model.getQuads(state, d, random, data, layer), LevelRenderer.getLightColor(level, state, next), pose, consumer, overlay);
        }
        random.setSeed(seed);
        putQuads(level, model.getQuads(state, null, random, data, layer), LevelRenderer.getLightColor(level, state, pos), pose, consumer, overlay);
    }

    public static void enableCaching() {}
    public static void m_111000_() { enableCaching(); }

    public static void clearCache() {}
    public static void m_111077_() { clearCache(); }

    /** Writes the quads at the pose; without a level, no face shade. */
    static void putQuads(BlockAndTintGetter level, List<BakedQuad> quads, int light, PoseStack pose, VertexConsumer consumer,
                         int overlay) {
        for (BakedQuad q : quads) {
            float shade = level == null ? 1f : level.getShade(q.getDirection(), q.isShade());
            consumer.putBulkData(pose.last(), q, new float[] {shade, shade, shade, shade}, 1f, 1f, 1f,
                    new int[] {light, light, light, light}, overlay, true);
        }
    }
}
