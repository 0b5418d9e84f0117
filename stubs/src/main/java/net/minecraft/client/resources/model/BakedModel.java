// Stand-in for the host game: a block's baked model, its quads by the face they are culled with (null for those
// never culled), with what Forge adds to every model: the data a model gathers for a block in the level, the quads
// it draws into a layer with that data, its layers and its particle texture.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);
    default List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) { return getQuads(state, side, random); }

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType layer) {
        return getQuads(state, side, random);
    }

    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) { return data; }

    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return ChunkRenderTypeSet.of(ItemBlockRenderTypes.getChunkRenderType(state));
    }

    default TextureAtlasSprite getParticleIcon(ModelData data) { return getParticleIcon(); }

    /** The texture of the model's first quad. */
    default TextureAtlasSprite getParticleIcon() {
        RandomSource random = RandomSource.create(42L);
        for (Direction side : new Direction[] {null, Direction.UP, Direction.NORTH}) {
            for (BakedQuad q : getQuads(null, side, random)) return q.getSprite();
        }
        return null;
    }
}
