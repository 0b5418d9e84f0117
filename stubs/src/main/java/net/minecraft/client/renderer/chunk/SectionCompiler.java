// Stand-in for the host game: builds the mesh of one 16x16x16 section from the blocks in it: each block's model, in each
// layer it draws in, with the data the model gathers for it in the level.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class SectionCompiler {
    private final BlockRenderDispatcher blockRenderer;
    /** The cells drawn from data their model gathered for them (by packed position), and how: so a run can print them. */
    public final Map<Long, String> fromData = new TreeMap<>();

    public SectionCompiler(BlockRenderDispatcher blockRenderer) { this.blockRenderer = blockRenderer; }

    public BufferBuilder compile(SectionPos section, BlockAndTintGetter region) {
        BufferBuilder mesh = new BufferBuilder(4096);
        PoseStack pose = new PoseStack();
        fromData.keySet().removeIf(cell -> SectionPos.asLong(BlockPos.of(cell)) == section.asLong());
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++) {
                    BlockPos pos = new BlockPos(section.x() * 16 + x, section.y() * 16 + y, section.z() * 16 + z);
                    BlockState state = region.getBlockState(pos);
                    if (state.getRenderShape() != RenderShape.MODEL) continue;
                    pose.pushPose();
                    pose.translate(x, y, z);
                    BakedModel model = blockRenderer.getBlockModel(state);
                    ModelData data = model.getModelData(region, pos, state, ModelData.EMPTY);
                    int from = mesh.vertices.size();
                    for (RenderType layer : model.getRenderTypes(state, RandomSource.create(state.getSeed(pos)), data).asSet()) {
                        blockRenderer.renderBatched(state, pos, region, pose, mesh, true, RandomSource.create(state.getSeed(pos)), data, layer);
                    }
                    if (data != ModelData.EMPTY) fromData.put(pos.asLong(), state + ": " + drawn(mesh.vertices.subList(from, mesh.vertices.size()), x, y, z));
                    pose.popPose();
                }
        return mesh;
    }

    /** Quads and the box they fill within the cell. */
    private static String drawn(List<BufferBuilder.Vertex> vertices, int x, int y, int z) {
        float[] box = {1, 1, 1, 0, 0, 0};
        for (BufferBuilder.Vertex v : vertices) {
            float[] p = {v.x() - x, v.y() - y, v.z() - z};
            for (int k = 0; k < 3; k++) {
                box[k] = Math.min(box[k], p[k]);
                box[k + 3] = Math.max(box[k + 3], p[k]);
            }
        }
        return String.format("%d quads within x %.2f..%.2f, y %.2f..%.2f, z %.2f..%.2f", vertices.size() / 4, box[0], box[3], box[1], box[4], box[2], box[5]);
    }
}
