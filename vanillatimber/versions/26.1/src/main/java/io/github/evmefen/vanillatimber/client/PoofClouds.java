package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.Timber;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;

/**
 * Translucent animated puffs drawn from the particle atlas, in a big and a small variant.
 */
final class PoofClouds {

    /** Frames in each animation. */
    private static final int FRAMES = 16;

    /**
     * One array per variant, filled on first use and kept until the atlas instance changes.
     */
    private static TextureAtlasSprite[] big;
    private static TextureAtlasSprite[] little;

    /** The atlas the sprites were captured from; they are null once it has been swapped. */
    private static Object builtFor;

    private PoofClouds() {}

    /**
     * Raises one puff at a point, drifting along the given offset. Does nothing when the sprites are unavailable.
     */
    static void puff(ClientLevel level, double x, double y, double z, double ox, double oz,
            float size, boolean small, RandomSource r) {
        TextureAtlasSprite[] frames = frames(small);
        if (frames == null) {
            return;
        }
        // The offset is scaled and jittered. For ox = 1 the x velocity is 0.06 ± 0.02, and the
        // rise is 0.03 to 0.07 per tick whatever the offset.
        Minecraft.getInstance().particleEngine.add(new Cloud(level, x, y, z,
                ox * 0.06 + (r.nextDouble() - 0.5) * 0.04,
                0.03 + r.nextDouble() * 0.04,
                oz * 0.06 + (r.nextDouble() - 0.5) * 0.04,
                frames, size, r));
    }

    /** Sprites are cached per atlas and looked up again once the particle atlas changes. */
    private static TextureAtlasSprite[] frames(boolean small) {
        try {
            TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.PARTICLES);
            // Compared by identity, so a rebuilt atlas object drops both cached variants even when
            // the sprite names are the same.
            if (atlas != builtFor) {
                builtFor = atlas;
                big = null;
                little = null;
            }
            TextureAtlasSprite[] have = small ? little : big;
            if (have != null) {
                return have;
            }
            TextureAtlasSprite[] out = new TextureAtlasSprite[FRAMES];
            for (int i = 0; i < FRAMES; i++) {
                out[i] = atlas.getSprite(Identifier.fromNamespaceAndPath("vanilla_timber",
                        (small ? "poof_small_" : "poof_") + i));
            }
            if (small) {
                little = out;
            } else {
                big = out;
            }
            return out;
        } catch (RuntimeException e) {
            Timber.LOG.warn("poof sprites unavailable: {}", e.toString());
            return null;
        }
    }

    /** One puff: rises, grows early on, and steps through its frames over its life. */
    private static final class Cloud extends SingleQuadParticle {

        private final TextureAtlasSprite[] frames;
        private final float full;

        Cloud(ClientLevel level, double x, double y, double z,
                double xa, double ya, double za,
                TextureAtlasSprite[] frames, float size, RandomSource r) {
            super(level, x, y, z, frames[0]);
            this.frames = frames;
            this.full = size;
            xd = xa;
            yd = ya;
            zd = za;
            friction = 0.82F;
            // Negative gravity makes the puff rise instead of fall.
            gravity = -0.012F;
            // Lives 9 to 11 ticks.
            lifetime = 9 + r.nextInt(3);
            // Starts at half size, matching the value tick() gives at age 0.
            quadSize = size * 0.5F;
            oRoll = 0.0F;
            roll = 0.0F;
            // No collision, so puffs pass through blocks.
            hasPhysics = false;
        }

        @Override
        public void tick() {
            super.tick();
            // At age 5 of lifetime 10, u = 0.5, which picks frame 8 of 16. The outer min keeps u =
            // 1 from indexing frame 16.
            float u = Math.min(1.0F, age / (float) lifetime);
            setSprite(frames[Math.min(frames.length - 1, (int) (u * frames.length))]);
            // Grows from half size to full over the first quarter of its life.
            float grow = u < 0.25F ? 0.5F + 2.0F * u : 1.0F;
            // At u = 0.1 the puff is 0.7 of full size.
            quadSize = full * grow;
        }

        @Override
        protected int getLightCoords(float partialTick) {
            BlockPos at = BlockPos.containing(x, y, z);
            if (!level.hasChunkAt(at)) {
                // Packed light with full sky light and no block light, used while the chunk is not
                // loaded.
                return 0xF00000;
            }
            int b = 0;
            int sk = 0;
            // Takes its own cell and its six neighbours, keeping the brightest block and sky level
            // separately. A puff inside an opaque cell is therefore lit from an open side.
            for (int i = 0; i < 7; i++) {
                BlockPos p = i == 0 ? at : at.relative(Direction.values()[i - 1]);
                int l = LightCoordsUtil.getLightCoords(level, p);
                b = Math.max(b, LightCoordsUtil.block(l));
                sk = Math.max(sk, LightCoordsUtil.sky(l));
            }
            return LightCoordsUtil.pack(b, sk);
        }

        @Override
        public float getQuadSize(float partialTick) {
            // Returns the current size without interpolating over partialTick.
            return quadSize;
        }

        @Override
        protected SingleQuadParticle.Layer getLayer() {
            return SingleQuadParticle.Layer.TRANSLUCENT;
        }
    }
}
