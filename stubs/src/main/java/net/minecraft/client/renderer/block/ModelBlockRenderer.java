// Stand-in for the host game: draws a block's baked model in a level, with flat light (from the cell a face looks
// into, or the block's own cell for faces never culled) and the level's face shade, skipping faces an occluding
// neighbour hides when asked to.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ModelBlockRenderer {
    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos, PoseStack pose,
                               VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int overlay) {
        for (Direction d : Direction.values()) {
            BlockPos next = pos.relative(d);
            if (checkSides && level.getBlockState(next).canOcclude()) continue;
            random.setSeed(seed);
            putQuads(level, model.getQuads(state, d, random), LevelRenderer.getLightColor(level, state, next), pose, consumer, overlay);
        }
        random.setSeed(seed);
        putQuads(level, model.getQuads(state, null, random), LevelRenderer.getLightColor(level, state, pos), pose, consumer, overlay);
    }

    /** Writes the quads at the pose; without a level, no face shade. */
    static void putQuads(BlockAndTintGetter level, List<BakedQuad> quads, int light, PoseStack pose, VertexConsumer consumer,
                         int overlay) {
        Matrix4f m = pose.last().pose();
        for (BakedQuad q : quads) {
            Direction d = q.getDirection();
            float shade = level == null ? 1f : level.getShade(d, q.isShade());
            Vector3f n = m.transformDirection(new Vector3f(d.getStepX(), d.getStepY(), d.getStepZ())).normalize();
            int[] v = q.getVertices();
            for (int o = 0; o < v.length; o += 8) {
                Vector3f p = m.transformPosition(new Vector3f(Float.intBitsToFloat(v[o]), Float.intBitsToFloat(v[o + 1]),
                        Float.intBitsToFloat(v[o + 2])));
                consumer.vertex(p.x, p.y, p.z, shade, shade, shade, 1f, Float.intBitsToFloat(v[o + 4]),
                        Float.intBitsToFloat(v[o + 5]), overlay, light, n.x, n.y, n.z);
            }
        }
    }
}
