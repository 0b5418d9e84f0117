// Stand-in for the host game: builds the mesh of one 16x16x16 section from the blocks in it: each block's model, in each
// layer it draws in, with the data the model gathers for it in the level.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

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

    public SectionCompiler(BlockRenderDispatcher blockRenderer) { this.blockRenderer = blockRenderer; }

    public BufferBuilder compile(SectionPos section, BlockAndTintGetter region) {
        BufferBuilder mesh = new BufferBuilder(4096);
        PoseStack pose = new PoseStack();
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
                    for (RenderType layer : model.getRenderTypes(state, RandomSource.create(state.getSeed(pos)), data).asSet()) {
                        blockRenderer.renderBatched(state, pos, region, pose, mesh, true, RandomSource.create(state.getSeed(pos)), data, layer);
                    }
                    pose.popPose();
                }
        return mesh;
    }
}
