/*
 * Turns an item texture into a thin 3D pixel model and draws it under one frame of a shared swing
 * animation. On the first draw, load reads the texture's alpha into a row-major solid mask and, if
 * not already loaded, the swing frames from vanilla_timber:preview/swing.json. Each draw then
 * builds a side face for every solid pixel edge that borders an empty or outside pixel, drops
 * those turned away from the viewer, sorts the rest by depth and draws them, then draws the whole
 * texture as the front face. If the texture fails to load, nothing is drawn and it is not read
 * again. If the frames fail to load, they are looked for again when another tool loads.
 */
package io.github.evmefen.vanillatimber.client.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.client.TimberClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix3x2f;

/**
 * A held item drawn as an extruded pixel model in the preview, posed by the frames of a swing
 * animation. Side faces are painted far to near, then the flat front on top.
 */
final class Tool {
    /**
     * Model-space offsets used in screen(): x and y are the pivot plus grip minus the 16-unit
     * texture coordinate, and z is PIVOT_Z plus the extrusion offset.
     */
    private static final float PIVOT_X = 24.4F;
    private static final float PIVOT_Y = 10.4F;
    private static final float PIVOT_Z = -4.6F;
    private static final float GRIP_X = 2.5F;
    private static final float GRIP_Y = 13.5F;
    // Half the extrusion depth of the item.
    private static final float HALF = 0.6F;

    // Light direction used to shade the faces.
    private static final float[] LIGHT = {0.239F, 0.813F, 0.526F};

    private final ResourceLocation texture;
    /**
     * When set, screen() swaps and reverses the texture axes and side() swaps the normal axes to
     * match.
     */
    private final boolean turned;
    /**
     * Set before the load is tried, so a failed read is not tried again on later draws.
     */
    private boolean read;

    /**
     * A quad to draw: depth for sorting, pose mapping texture pixels to screen, the texture region
     * u, v, w, h in pixels, and an ARGB tint.
     */
    private record Face(float depth, Matrix3x2f pose, int u, int v, int w, int h, int tint) {}

    // Swing frames, each a 3x4 transform; shared by all tools.
    private static float[][] motion;

    /**
     * Side length of the mask in pixels; the mask is indexed t * size + s.
     */
    private int size;
    private boolean[] solid;

    private Tool(String item, boolean turned) {
        this.texture = Stage.itemTex(item);
        this.turned = turned;
    }

    static Tool pickaxe() {
        return new Tool(METAL + "_pickaxe", false);
    }

    static ResourceLocation itemTexture() {
        return Stage.itemTex(METAL + "_axe");
    }

    static Tool of(String item, boolean turned) {
        return new Tool(item, turned);
    }

    static Tool axe() {
        return new Tool(METAL + "_axe", true);
    }

    private static final String METAL = "iron";

    private void load() {
        read = true;
        ResourceManager resources = Minecraft.getInstance().getResourceManager();

        try (InputStream in = resources.getResourceOrThrow(texture).open();
             NativeImage image = NativeImage.read(in)) {
            // Only the top-left square of a non-square image is used.
            size = Math.min(image.getWidth(), image.getHeight());
            solid = new boolean[size * size];

            for (int v = 0; v < size; v++) {
                for (int u = 0; u < size; u++) {
                    // A pixel counts as solid when its top byte, shifted down unsigned, is above
                    // 127.
                    solid[v * size + u] = (pixel(image, u, v) >>> 24) > 127;
                }
            }
        } catch (IOException e) {
            TimberClient.LOG.warn("Preview tool {} not read: {}", texture, e.toString());
            solid = null;
        }

        if (motion == null) {
            motion = motion();
        }
    }

    private static int pixel(NativeImage image, int u, int v) {
        return image.getPixelRGBA(u, v);
    }

    /**
     * Expects an object whose "frames" array holds arrays of 12 numbers each; only IOException is
     * caught, so malformed JSON throws out of here.
     */
    private static float[][] motion() {
        ResourceLocation id = ResourceLocation.tryParse("vanilla_timber:preview/swing.json");

        try (Reader in = new InputStreamReader(
                Minecraft.getInstance().getResourceManager().getResourceOrThrow(id).open(),
                StandardCharsets.UTF_8)) {
            JsonArray frames = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("frames");
            float[][] out = new float[frames.size()][12];

            for (int i = 0; i < out.length; i++) {
                for (int j = 0; j < 12; j++) {
                    out[i][j] = frames.get(i).getAsJsonArray().get(j).getAsFloat();
                }
            }

            return out;
        } catch (IOException e) {
            TimberClient.LOG.warn("Preview swing not read: {}", e.toString());
            return null;
        }
    }

    void draw(Gfx g, int boxX, int boxY, int frame) {
        if (!read) {
            load();
        }

        if (solid == null || motion == null) {
            return;
        }

        // A frame index past the end holds the last pose.
        float[] m = motion[Math.min(frame, motion.length - 1)];
        List<Face> sides = new ArrayList<>();

        // A lone solid pixel gets all four sides; between two solid neighbours no side is made.
        for (int t = 0; t < size; t++) {
            for (int s = 0; s < size; s++) {
                if (!solid(s, t)) {
                    continue;
                }

                if (!solid(s, t - 1)) {
                    side(sides, m, boxX, boxY, s, t, s, t, s + 1, t, 0, -1);
                }

                if (!solid(s, t + 1)) {
                    side(sides, m, boxX, boxY, s, t, s, t + 1, s + 1, t + 1, 0, 1);
                }

                if (!solid(s - 1, t)) {
                    side(sides, m, boxX, boxY, s, t, s, t, s, t + 1, -1, 0);
                }

                if (!solid(s + 1, t)) {
                    side(sides, m, boxX, boxY, s, t, s + 1, t, s + 1, t + 1, 1, 0);
                }
            }
        }

        // Depth grows toward the viewer, so sorting ascending draws far faces first and near ones
        // paint over them.
        sides.sort(Comparator.comparingDouble(Face::depth));

        for (Face f : sides) {
            blit(g, f);
        }

        // Draw whichever flat face points at the viewer.
        float front = seen(m, 0, 0, 1) > 0 ? HALF : -HALF;
        int tint = tint(m, 0, 0, front > 0 ? 1 : -1);

        // The three corners (0,0), (size,0) and (0,size) span the parallelogram of the whole
        // texture on the front plane.
        float[] o = screen(m, boxX, boxY, 0, 0, front);
        float[] a = screen(m, boxX, boxY, size, 0, front);
        float[] b = screen(m, boxX, boxY, 0, size, front);
        blit(g, new Face(0, pose(o, a, b, size, size), 0, 0, size, size, tint));
    }

    private boolean solid(int s, int t) {
        // Anything outside the mask counts as empty, so edge pixels of the texture get sides.
        return s >= 0 && t >= 0 && s < size && t < size && solid[t * size + s];
    }

    /**
     * The edge from (s0,t0) to (s1,t1) is pushed out from -HALF to HALF in depth; (ds,dt) is the
     * outward edge direction in texture space.
     */
    private void side(List<Face> out, float[] m, int boxX, int boxY,
                      int s, int t, int s0, int t0, int s1, int t1, int ds, int dt) {
        // Face normal in model space; a turned texture swaps its axes.
        float nx = turned ? dt : -ds;
        float ny = turned ? ds : -dt;

        // Faces turned away from the viewer are dropped here.
        if (seen(m, nx, ny, 0) <= 0) {
            return;
        }

        float[] o = screen(m, boxX, boxY, s0, t0, -HALF);
        float[] a = screen(m, boxX, boxY, s1, t1, -HALF);
        float[] b = screen(m, boxX, boxY, s0, t0, HALF);
        // Mean depth of the four corners of the parallelogram, used only for ordering.
        float depth = (o[2] + a[2] + b[2] + (a[2] + b[2] - o[2])) / 4;
        out.add(new Face(depth, pose(o, a, b, 1, 1), s, t, 1, 1, tint(m, nx, ny, 0)));
    }

    // Projects a texture point at extrusion offset z through the frame onto the screen;
    // the third value is the depth.
    private float[] screen(float[] m, int boxX, int boxY, float s, float t, float z) {
        // Scales texture pixels so any texture spans 16 units; a 32-pixel texture gives k = 0.5.
        float k = 16f / size;
        // Turned, texture point (0,0) maps to (16,16), so both axes run backwards and are swapped.
        float u = turned ? 16 - t * k : s * k;
        float v = turned ? 16 - s * k : t * k;

        float x = PIVOT_X + GRIP_X - u;
        float y = PIVOT_Y + GRIP_Y - v;
        float zz = PIVOT_Z + z;

        float wx = m[0] * x + m[1] * y + m[2] * zz + m[3];
        float wy = m[4] * x + m[5] * y + m[6] * zz + m[7];
        float wz = m[8] * x + m[9] * y + m[10] * zz + m[11];

        // Screen x is 99 + 2(wx - wz), screen y is 71 + wx + wz - 2.5wy, and depth weighs wx, wy,
        // wz by 1, 0.8, 1, the same weights seen() uses.
        return new float[] {boxX + 99 + 2 * (wx - wz), boxY + 71 + wx + wz - 2.5F * wy, wx + .8F * wy + wz};
    }

    // Positive when a model-space normal faces the viewer.
    private static float seen(float[] m, float nx, float ny, float nz) {
        // The frame's rotation is applied to the normal and the result dotted with the depth
        // direction (1, 0.8, 1).
        return m[0] * nx + m[1] * ny + m[2] * nz
                + .8F * (m[4] * nx + m[5] * ny + m[6] * nz)
                + m[8] * nx + m[9] * ny + m[10] * nz;
    }

    /**
     * Rotates the normal, dots it with LIGHT, scales by 1.15 and clamps to 0..1; each channel then
     * blends from its shade to its light factor, capped at 255. At lit 0 this gives red 179, green
     * 163, blue 189; at lit 1 all three are 255.
     */
    private static int tint(float[] m, float nx, float ny, float nz) {
        float x = m[0] * nx + m[1] * ny + m[2] * nz;
        float y = m[4] * nx + m[5] * ny + m[6] * nz;
        float z = m[8] * nx + m[9] * ny + m[10] * nz;
        float lit = (x * LIGHT[0] + y * LIGHT[1] + z * LIGHT[2]) * 1.15F;
        lit = Math.max(0, Math.min(1, lit));
        int r = channel(.7F, 1.12F, lit);
        int gr = channel(.64F, 1.07F, lit);
        int b = channel(.74F, 1.0F, lit);
        return 0xFF000000 | r << 16 | gr << 8 | b;
    }

    private static int channel(float shade, float light, float lit) {
        return Math.round(255 * Math.min(1, shade + (light - shade) * lit));
    }

    private static Matrix3x2f pose(float[] o, float[] a, float[] b, int w, int h) {
        // The columns are the edge vectors divided by the region's size in pixels, so one texture
        // pixel lands one pixel-step along each edge, and o is the translation.
        return new Matrix3x2f((a[0] - o[0]) / w, (a[1] - o[1]) / w, (b[0] - o[0]) / h, (b[1] - o[1]) / h, o[0], o[1]);
    }

    private void blit(Gfx g, Face f) {
        // Push and pop keep the face's pose from leaking into later draws.
        g.push();
        g.mul(f.pose());
        // A mirrored pose is flipped back and sampled with a reversed u range.
        boolean mirrored = f.pose().determinant() < 0;

        if (mirrored) {
            g.translate(f.w(), 0);
            g.scale(-1, 1);
        }

        g.blit(texture, 0, 0, mirrored ? (float) (f.u() + f.w()) : f.u(), f.v(), f.w(), f.h(),
                mirrored ? -f.w() : f.w(), f.h(), size, size, f.tint());
        g.pop();
    }
}
