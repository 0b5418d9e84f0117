package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.net.TreeFall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Bakes one block into quads straight off its block model, with tint, shade and light data. */
final class BlockBake {
    /**
     * Each vertex takes three floats in pos and two in uv, four vertices per quad; shade holds a
     * Direction ordinal.
     */
    static final class Quad {
        final float[] pos = new float[12];
        final float[] uv = new float[8];
        int color = 0xFFFFFFFF;
        int shade;
        int emission;
        RenderPass.Layer layer;
        /** Light from the surroundings. */
        int[] rest;
        /** Light from the fall itself; null when baked without it. */
        int[] self;
    }

    private static final Direction[] DIRS = Direction.values();

    private final Minecraft mc = Minecraft.m_91087_();
    private final ClientLevel level;
    private final RestLight rest;
    /** Light from the fall itself, null when not used. */
    private final RestLight own;
    private final List<Quad> out = new ArrayList<>();

    /**
     * Only the surroundings light is started and stopped here; the fall's own light gets neither
     * call.
     */
    void begin() {
        rest.begin();
    }

    void end() {
        rest.end();
    }

    BlockBake(ClientLevel level, RestLight rest) {
        this.level = level;
        this.rest = rest;
        this.own = null;
    }

    /** Bakes with light for both the surroundings and the fall itself. */
    BlockBake(ClientLevel level, TreeFall msg) {
        this.level = level;
        this.rest = new RestLight(level, msg, false);
        this.own = new RestLight(level, msg, true);
    }

    /**
     * Filled once per sprite and never cleared, so it grows with each distinct sprite this
     * instance sees.
     */
    private final Map<TextureAtlasSprite, Boolean> holes = new HashMap<>();

    /** Whether the sprite has any transparent pixel; cached per sprite. */
    private boolean seeThrough(TextureAtlasSprite sprite) {
        return holes.computeIfAbsent(sprite, s -> {
            SpriteContents c = s.m_245424_();
            // Only the first frame of the sprite is scanned.
            for (int y = 0; y < c.m_245330_(); y++)
                for (int x = 0; x < c.m_246492_(); x++)
                    if (c.m_245970_(0, x, y)) return true;
            return false;
        });
    }

    /** The block's parts, graded; valid until the next call. */
    List<Quad> block(BlockPos cell, BlockState state) {
        BakedModel model = mc.m_91289_().m_110910_(state);
        rest.run(cell, state);
        if (own != null) own.run(cell, state);
        RenderPass.Layer layer = layer(state);
        var random = RandomSource.m_216327_();
        out.clear();
        // Six culled face passes, then the unculled one.
        for (int d = 0; d <= 6; d++) {
            // Reseeding with the same per-position seed before each of the seven passes gives
            // every pass, and every bake of this cell, the same random choices.
            random.m_188584_(state.m_60726_(cell));
            for (BakedQuad quad : model.m_213637_(state, d < 6 ? DIRS[d] : null, random)) {
                Quad q = new Quad();
                // Solid blocks whose sprite has holes are drawn as cutout.
                q.layer = layer == RenderPass.Layer.SOLID && seeThrough(quad.m_173410_()) ? RenderPass.Layer.CUTOUT : layer;
                // A color of -1 leaves the quad white; any other color gets full alpha, e.g.
                // 0x48B518 becomes 0xFF48B518.
                if (quad.m_111304_()) {
                    int c = mc.m_91298_().m_92577_(state, level, cell, quad.m_111305_());
                    q.color = c == -1 ? 0xFFFFFFFF : 0xFF000000 | c;
                }
                // Quads without a shade direction are shaded as if facing up.
                q.shade = (quad.m_111307_() ? quad.m_111306_() : Direction.UP).ordinal();
                q.rest = rest.get(quad);
                q.self = own != null ? own.get(quad) : null;
                // Vertex data is eight ints per vertex, with position at 0 to 2 and uv at 4 and 5,
                // so vertex 2's u sits at index 20.
                int[] vertices = quad.m_111303_();
                for (int v = 0; v < 4; v++) {
                    for (int i = 0; i < 3; i++) q.pos[v * 3 + i] = Float.intBitsToFloat(vertices[v * 8 + i]);
                    q.uv[v * 2] = Float.intBitsToFloat(vertices[v * 8 + 4]);
                    q.uv[v * 2 + 1] = Float.intBitsToFloat(vertices[v * 8 + 5]);
                }
                out.add(q);
            }
        }
        // The same list is cleared on the next call, though the quads in it are new each time.
        return out;
    }

    /**
     * Any render type other than the three checked is treated as translucent.
     */
    private static RenderPass.Layer layer(BlockState state) {
        RenderType type = ItemBlockRenderTypes.m_109293_(state);
        if (type == RenderType.m_110451_()) return RenderPass.Layer.SOLID;
        if (type == RenderType.m_110463_()) return RenderPass.Layer.CUTOUT;
        if (type == RenderType.m_110457_()) return RenderPass.Layer.CUTOUT_MIPPED;
        return RenderPass.Layer.TRANSLUCENT;
    }
}
