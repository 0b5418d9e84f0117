// Stand-in for the host game: the blocks' baked models and their drawing. The models are plain shapes: a crop is
// four upright planes, a bush or sugar cane two crossed ones, every other drawn block a unit cube; each quad's texture
// is the block's own ("minecraft:block/oak_log") and spans the face whole (no atlas).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private static final int[][] CORNERS = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
    private static final Map<ResourceLocation, TextureAtlasSprite> SPRITES = new HashMap<>();
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final ModelManager modelManager = new ModelManager(BlockRenderDispatcher::bake);

    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }

    public ModelManager getModelManager() { return modelManager; }

    /** The state's model, baked once. */
    public BakedModel getBlockModel(BlockState state) { return modelManager.getModel(state); }
    public BakedModel m_110910_(BlockState state) { return getBlockModel(state); }

    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack pose,
                              VertexConsumer consumer, boolean checkSides, RandomSource random) {
        modelRenderer.tesselateBlock(level, getBlockModel(state), state, pos, pose, consumer, checkSides, random,
                state.getSeed(pos), OverlayTexture.NO_OVERLAY);
    }

    /** The same for one of the layers the block's model draws in, with the data the model gathers for it in the level. */
    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack pose, VertexConsumer consumer,
                              boolean checkSides, RandomSource random, ModelData data, RenderType layer) {
        modelRenderer.tesselateBlock(level, getBlockModel(state), state, pos, pose, consumer, checkSides, random,
                state.getSeed(pos), OverlayTexture.NO_OVERLAY, data, layer);
    }

    /** A block on its own, out of any level: every quad of its model at the given light. */
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Unlike the game, which tints each quad with the block's colours and hands entity-drawn
        // render shapes to the item renderer, this draws the model's quads untinted whatever the
        // state's render shape.
        BakedModel model = getBlockModel(state);
        VertexConsumer consumer = buffers.getBuffer(ItemBlockRenderTypes.getRenderType(state, false));
        RandomSource random = RandomSource.create(42L);
        for (Direction d : Direction.values()) ModelBlockRenderer.putQuads(null, model.getQuads(state, d, random), light, pose, consumer, overlay);
        ModelBlockRenderer.putQuads(null, model.getQuads(state, null, random), light, pose, consumer, overlay);
    }

    private static BakedModel bake(BlockState state) {
        TextureAtlasSprite sprite = SPRITES.computeIfAbsent(BuiltInRegistries.BLOCK.getKey(state.getBlock()).withPath(
                "block/" + BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath()), id -> new TextureAtlasSprite(new SpriteContents(id)));
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        List<BakedQuad> unculled = new ArrayList<>();
        if (state.getBlock() instanceof CropBlock) {
            for (float at : new float[] {0.25f, 0.75f}) {
                unculled.add(quad(sprite, Direction.EAST, false, at, 0, 0, at, 1, 0, at, 1, 1, at, 0, 1));
                unculled.add(quad(sprite, Direction.WEST, false, at, 0, 1, at, 1, 1, at, 1, 0, at, 0, 0));
                unculled.add(quad(sprite, Direction.SOUTH, false, 1, 0, at, 1, 1, at, 0, 1, at, 0, 0, at));
                unculled.add(quad(sprite, Direction.NORTH, false, 0, 0, at, 0, 1, at, 1, 1, at, 1, 0, at));
            }
        } else if (state.getBlock() instanceof BushBlock || state.is(Blocks.SUGAR_CANE)) {
            float a = 0.15f, b = 0.85f;
            unculled.add(quad(sprite, Direction.SOUTH, false, a, 0, a, a, 1, a, b, 1, b, b, 0, b));
            unculled.add(quad(sprite, Direction.NORTH, false, b, 0, b, b, 1, b, a, 1, a, a, 0, a));
            unculled.add(quad(sprite, Direction.EAST, false, a, 0, b, a, 1, b, b, 1, a, b, 0, a));
            unculled.add(quad(sprite, Direction.WEST, false, b, 0, a, b, 1, a, a, 1, b, a, 0, b));
        } else if (state.getRenderShape() == RenderShape.MODEL) {
            for (Direction d : Direction.values()) {
                // Two axes across the face
                int ax = d.getStepX() != 0 ? 0 : 1, ay = d.getStepX() != 0 ? 1 : 0;
                int bz = d.getStepZ() != 0 ? 0 : 1, by = d.getStepZ() != 0 ? 1 : 0;
                float[] c = new float[12];
                for (int i = 0; i < 4; i++) {
                    c[i * 3] = 0.5f + 0.5f * (d.getStepX() + CORNERS[i][0] * ax);
                    c[i * 3 + 1] = 0.5f + 0.5f * (d.getStepY() + CORNERS[i][0] * ay + CORNERS[i][1] * by);
                    c[i * 3 + 2] = 0.5f + 0.5f * (d.getStepZ() + CORNERS[i][1] * bz);
                }
                culled.put(d, List.of(quad(sprite, d, true, c)));
            }
        }
        // The model gives the same quads whatever state or random it is asked with; in the game a
        // model with weighted variants picks among them by the random.
        return (s, side, random) -> side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    /** A quad from its four corners (x, y, z each), the texture spread over it from corner 0 to corner 2. */
    private static BakedQuad quad(TextureAtlasSprite sprite, Direction d, boolean shade, float... c) {
        int[] v = new int[32];
        for (int i = 0; i < 4; i++) {
            v[i * 8] = Float.floatToRawIntBits(c[i * 3]);
            v[i * 8 + 1] = Float.floatToRawIntBits(c[i * 3 + 1]);
            v[i * 8 + 2] = Float.floatToRawIntBits(c[i * 3 + 2]);
            v[i * 8 + 3] = -1;
            v[i * 8 + 4] = Float.floatToRawIntBits((CORNERS[i][0] + 1) / 2f);
            v[i * 8 + 5] = Float.floatToRawIntBits((CORNERS[i][1] + 1) / 2f);
        }
        // Tint index -1 leaves every quad untinted, so grass and leaves come out uncoloured where
        // the game tints them from their tint index.
        return new BakedQuad(v, -1, d, sprite, shade, true);
    }
}
