// Stand-in for the host game: draws every block as a unit cube, face by face, with flat light and the
// level's face shade, skipping faces an occluding neighbour hides when asked to.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BlockRenderDispatcher {
    private static final int NO_OVERLAY = 10 << 16;
    private static final int[][] CORNERS = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};

    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack pose,
                              VertexConsumer consumer, boolean checkSides, RandomSource random) {
        Matrix4f m = pose.last().pose();
        for (Direction d : Direction.values()) {
            BlockPos next = pos.relative(d);
            if (checkSides && level.getBlockState(next).canOcclude()) continue;
            float shade = level.getShade(d, true);
            int light = level.getBrightness(LightLayer.SKY, next) << 20
                    | Math.max(level.getBrightness(LightLayer.BLOCK, next), state.getLightEmission()) << 4;
            Vector3f n = m.transformDirection(new Vector3f(d.getStepX(), d.getStepY(), d.getStepZ())).normalize();
            // Two axes across the face
            Vector3f a = d.getStepX() != 0 ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
            Vector3f b = d.getStepZ() != 0 ? new Vector3f(0, 1, 0) : new Vector3f(0, 0, 1);
            for (int[] c : CORNERS) {
                Vector3f p = new Vector3f(0.5f + 0.5f * (d.getStepX() + c[0] * a.x + c[1] * b.x),
                        0.5f + 0.5f * (d.getStepY() + c[0] * a.y + c[1] * b.y),
                        0.5f + 0.5f * (d.getStepZ() + c[0] * a.z + c[1] * b.z));
                m.transformPosition(p);
                consumer.vertex(p.x, p.y, p.z, shade, shade, shade, 1f, (c[0] + 1) / 2f, (c[1] + 1) / 2f,
                        NO_OVERLAY, light, n.x, n.y, n.z);
            }
        }
    }
}
