package io.github.evmefen.harvestsweep.client.ui;

import io.github.evmefen.harvestsweep.client.ClientConfig;
import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.profetsettings.Preview;

import net.minecraft.resources.ResourceLocation;

/**
 * The stalk style's preview: a small wheat field seen from the side, two rows of five plots, that a sweep passes
 * over from right to left and that grows back, each plot drawn by {@link CropShow}. Field positions are in blocks:
 * x across, z back (rows further back stand higher on the screen), y up.
 */
public class FieldStage extends Preview {
    private static final int COLS = 5, ROWS = 2;
    private static final int SOIL = 0xFF5B3A22, PUFF = 0xFFE8DFC8;
    private final CropShow show = new CropShow();
    private Gfx g;
    /** Screen x of the field's left edge, y of its front edge, and a block's size in pixels. */
    private float left, front;
    private int unit;

    /** A vanilla block texture. */
    static ResourceLocation block(String name) {
        return Gfx.id("minecraft", "textures/block/" + name + ".png");
    }

    @Override
    public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
        String style = ClientConfig.get().stalks;
        float now = clock(c, style.hashCode(), CropShow.PERIOD);
        this.g = g;
        unit = Math.max(4, Math.min(w / (COLS + 1), h / (ROWS + 3)));
        left = x + (w - COLS * unit) / 2f;
        front = y + h - unit / 2f;
        g.rectF(x, front - ROWS * unit / 2f, w, y + h - (front - ROWS * unit / 2f), SOIL);
        for (int pass = 0; pass < 2; pass++) {
            for (int row = ROWS - 1; row >= 0; row--) {
                for (int col = 0; col < COLS; col++) {
                    // The sweep meets the right-hand column first
                    float at = 300 + (COLS - 1 - col) * 90;
                    long seed = row * COLS + col;
                    if (pass == 0) show.crop(this, col + 0.5, row + 0.5, now, at, style, row / (ROWS - 1f), seed);
                    else show.bits(this, col + 0.5, row + 0.5, now, at, style, row / (ROWS - 1f), seed);
                }
            }
        }
    }

    private float sx(double x) {
        return left + (float) x * unit;
    }

    private float sy(double y, double z) {
        return front - (float) (z * unit / 2 + y * unit);
    }

    /**
     * One crop model standing at (x, z): scaled across and up, lifted, turned by spin about its stem (seen as a
     * narrowing), tipped over by tilt toward (dirX, dirZ) and slid that way by slide.
     */
    void crop(ResourceLocation tex, double x, double z, float scaleXZ, float scaleY, float lift, float spin, float tilt,
              float dirX, float dirZ, float slide) {
        g.push();
        g.translate(sx(x + dirX * slide), sy(lift, z + dirZ * slide));
        g.rotate(tilt * Math.signum(dirX));
        g.scale(scaleXZ * (float) Math.abs(Math.cos(spin)), scaleY);
        g.blit(tex, -unit / 2, -unit, 0, 0, unit, unit, 16, 16, 16, 16);
        g.pop();
    }

    /** A chip of the texture, size texels across from texel (u, v), at (x, y, z); fade below 1 lets it fade out. */
    void bit(ResourceLocation tex, double x, double y, double z, float size, int u, int v, float fade) {
        int s = Math.max(1, Math.round(size * unit / 16));
        int alpha = Math.round(Math.max(0, Math.min(1, fade)) * 255);
        g.blit(tex, Math.round(sx(x)) - s / 2, Math.round(sy(y, z)) - s / 2, u, v, s, s, 1, 1, 16, 16, alpha << 24 | 0xFFFFFF);
    }

    /** A puff of chaff at (x, y, z): a ring of specks that spreads and fades as progress goes from 0 to 2. */
    void puff(double x, double y, double z, float progress) {
        float r = unit * (0.15f + 0.3f * progress), cx = sx(x), cy = sy(y, z);
        int alpha = Math.round(Math.max(0, 1 - progress / 2) * 255);
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            g.rectF(cx + (float) Math.cos(a) * r - 1, cy + (float) Math.sin(a) * r * 0.5f - 1, 2, 2, alpha << 24 | PUFF & 0xFFFFFF);
        }
    }
}
