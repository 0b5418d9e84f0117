package io.github.evmefen.profetsettings;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11719;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2f;

/** Drawing helpers for the Profet screens, wrapping the GUI graphics context of the current frame. */
public final class Gfx {
    /** The graphics context of the current frame; set by begin(). */
    public class_332 g;

    /** The three bundled fonts. */
    public enum Face {
        FIVE_B("profet_five_bold"), TEN("profet_ten"), FIVE("profet_five");
        final class_2583 style;
        Face(String id) {
            this.style = class_2583.field_24360
                    .method_27704(new class_11719.class_11721(id("profet_settings", id)));
        }
    }

    public final class_310 mc = class_310.method_1551();

    // Opacity multiplier applied by a().
    public float alpha = 1f;

    /**
     * Shared by every Gfx instance and kept across frames; begin() does not clear it.
     */
    private static final Map<String, class_2561> CACHE = new HashMap<>();

    private final ArrayDeque<Matrix3x2f> mats = new ArrayDeque<>();
    private final ArrayDeque<Float> liftAt = new ArrayDeque<>();
    private Matrix3x2f cur = new Matrix3x2f();
    private float lift;

    /** Binds the graphics context for a frame and resets the state. */
    public Gfx begin(class_332 g) {
        // Everything is reset per frame, so a fade left in alpha by the previous frame does not
        // carry over.
        this.g = g;
        this.alpha = 1f;
        mats.clear();
        liftAt.clear();
        cur = new Matrix3x2f();
        lift = 0f;
        return this;
    }

    /** Scales the alpha channel of an ARGB colour by {@link #alpha}. */
    public int a(int argb) {
        // At or above 0.999 the colour comes back untouched, so alpha above 1 never raises
        // opacity. Example: alpha 0.5 on 0xFF112233 gives round(127.5) = 128, so 0x80112233.
        if (alpha >= 0.999f) return argb;
        int al = Math.round((argb >>> 24) * alpha);
        return (al << 24) | (argb & 0x00FFFFFF);
    }

    public static class_2960 id(String namespace, String path) {
        return class_2960.method_60655(namespace, path);
    }

    public static class_2960 parse(String id) {
        return class_2960.method_60654(id);
    }

    // Pose stack wrappers.
    private void pPush() {
        g.method_51448().pushMatrix();
    }
    private void pPop() {
        g.method_51448().popMatrix();
    }
    private void pTranslate(float x, float y) {
        g.method_51448().translate(x, y);
    }
    private void pScale(float x, float y) {
        g.method_51448().scale(x, y);
    }
    private void pRotate(float radians) {
        g.method_51448().rotate(radians);
    }
    private void pMul(Matrix3x2f m) {
        g.method_51448().mul(m);
    }

    // Text with an alpha below 4 is skipped.
    private void gText(class_2561 c, int x, int y, int color) {
        // Colours arrive here already scaled by a(), so text faded almost to nothing is dropped
        // instead of drawn.
        if (color >>> 24 < 4) return;
        g.method_51439(mc.field_1772, c, x, y, color, false);
    }

    private void gText(String s, int x, int y, int color) {
        if (color >>> 24 < 4) return;
        g.method_51433(mc.field_1772, s, x, y, color, false);
    }

    /** Fills the half-open rectangle [x0, x1) x [y0, y1); empty rectangles are skipped. */
    public void fill(int x0, int y0, int x1, int y1, int c) {
        // Every rectangle helper ends here, so all of them follow alpha; zero or negative sizes
        // draw nothing.
        if (x1 > x0 && y1 > y0) g.method_25294(x0, y0, x1, y1, a(c));
    }

    public void rect(int x, int y, int w, int h, int c) {
        fill(x, y, x + w, y + h, c);
    }

    /** Float variant of rect(); each edge is rounded. */
    public void rectF(float x, float y, float w, float h, int c) {
        // Rounding the edges rather than the size keeps neighbouring rectangles flush. Example: x
        // 0.4, w 1.2 fills from 0 to 2, width 2.
        fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), c);
    }

    public void frame(int x, int y, int w, int h, int c) {
        // The border lies outside the box. The top and bottom rows cover the corners and the sides
        // span only y to y + h, so no pixel is painted twice, which would darken a translucent
        // colour.
        fill(x - 1, y - 1, x + w + 1, y, c);
        fill(x - 1, y + h, x + w + 1, y + h + 1, c);
        fill(x - 1, y, x, y + h, c);
        fill(x + w, y, x + w + 1, y + h, c);
    }

    /** An inset well: outline, background and 2px shading bands at the top and bottom. */
    public void recessed(int x, int y, int w, int h, int outline) {
        frame(x, y, w, h, outline);
        rect(x, y, w, h, Skin.IN_BG);
        rect(x, y, w, 2, Skin.IN_TOP);
        rect(x, y + h - 2, w, 2, Skin.IN_BOT);
    }
    public void recessed(int x, int y, int w, int h) {
        recessed(x, y, w, h, Skin.BLACK);
    }

    /** A one-pixel translucent white border inside the box, with no fill. */
    public void rim(int x, int y, int w, int h) {
        int hl = 0x33FFFFFF;
        rect(x, y, w, 1, hl);
        rect(x, y + h - 1, w, 1, hl);
        // The sides skip the top and bottom rows so translucent corners are not doubled; with h of
        // 2 or less they are empty.
        rect(x, y + 1, 1, h - 2, hl);
        rect(x + w - 1, y + 1, 1, h - 2, hl);
    }

    public void raised(int x, int y, int w, int h, int face, int hl, int sh, int lip) {
        frame(x, y, w, h, Skin.OL);
        rect(x, y, w, h, face);
        // Capped at h so a box under 2 px tall gets no highlight outside it; a lip of 0 or less
        // draws no shadow band.
        rect(x, y, w, Math.min(2, h), hl);
        if (lip > 0) rect(x, y + h - lip, w, lip, sh);
    }

    private static class_2561 comp(Face f, String s) {
        // Text is shown uppercase; components are cached per face and string.
        s = s.toUpperCase(Locale.ROOT);
        String k = (f.ordinal() + s);
        // The size check runs before the put, so the map can hold 2001 entries; the next miss
        // after that empties it completely. With three faces the ordinal prefix is always one
        // digit, so keys of different faces never merge.
        class_2561 c = CACHE.get(k);
        if (c == null) {
            // Keep the cache bounded.
            if (CACHE.size() > 2000) CACHE.clear();
            c = class_2561.method_43470(s).method_27696(f.style);
            CACHE.put(k, c);
        }
        return c;
    }

    /** Width of s in face f at the given pixel size; the fonts are laid out at size 10. */
    public float width(Face f, String s, float size) {
        // Scaled like text(), which draws at size / 10. Example: 40 px at size 10 is 60 px at size
        // 15.
        return mc.field_1772.method_27527().method_27488(comp(f, s)) * size / 10f;
    }
    public void text(Face f, String s, float x, float y, float size, int color, boolean shadow) {
        // An empty string draws nothing and never enters the cache.
        if (s.isEmpty()) return;
        class_2561 c = comp(f, s);
        if (shadow) {
            // The shadow goes first so the text covers it; its 1 px offset is applied before the
            // scale, so it stays 1 px at any size.
            pPush();
            pTranslate(x + 1, y + 1);
            pScale(size / 10f, size / 10f);
            gText(c, 0, 0, a(0x8C000000));
            pPop();
        }
        pPush();
        pTranslate(x, y);
        pScale(size / 10f, size / 10f);
        gText(c, 0, 0, a(color));
        pPop();
    }

    /** em is the gap between characters as a fraction of the text size. */
    public void textLs(Face f, String s, float x, float y, float size, int color, boolean shadow, float em) {
        // Each character is drawn and measured on its own, so the gap is em * size pixels; em 0.1
        // at size 10 adds 1 px.
        float sp = em * size;
        float cx = x;
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            text(f, ch, cx, y, size, color, shadow);
            cx += width(f, ch, size) + sp;
        }
    }
    public float widthLs(Face f, String s, float size, float em) {
        float w = 0;
        for (int i = 0; i < s.length(); i++) w += width(f, s.substring(i, i + 1), size) + em * size;
        // The gap after the last character is taken back; an empty string gives -em * size.
        return w - em * size;
    }

    /** Draws s one character at a time with a fixed gap in pixels. */
    public void textSpaced(Face f, String s, float x, float y, float size, int color, float spacing) {
        float cx = x;
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            text(f, ch, cx, y, size, color, false);
            cx += width(f, ch, size) + spacing;
        }
    }

    /** Shrinks the size so s fits in avail, but not below size * minFrac. */
    public float fit(Face f, String s, float size, float avail, float minFrac) {
        float w = width(f, s, size);
        // A zero width keeps size and avoids dividing by zero. Example: size 10, width 120, avail
        // 90, minFrac 0.8: 7.5 is raised to 8, so the text can still overflow.
        return (w <= avail || w <= 0) ? size : Math.max(size * minFrac, size * avail / w);
    }

    public float widthSpaced(Face f, String s, float size, float spacing) {
        float w = 0;
        for (int i = 0; i < s.length(); i++) w += width(f, s.substring(i, i + 1), size) + spacing;
        // An empty string gives -spacing.
        return w - spacing;
    }

    // Vanilla font.

    public void vanilla(String s, int x, int y, int color, boolean shadow) {
        // The shadow is a second pass offset by 1 px, in the same faded colour as the shadow of
        // text().
        if (shadow) gText(s, x + 1, y + 1, a(0x8C000000));
        gText(s, x, y, a(color));
    }
    public void vanillaF(String s, float x, float y, int color, boolean shadow) {
        pPush();
        // Translating first lets a float position reach gText, which only takes ints.
        pTranslate(x, y);
        vanilla(s, 0, 0, color, shadow);
        pPop();
    }
    public int vanillaWidth(String s) {
        return mc.field_1772.method_1727(s);
    }
    public class_327 font() {
        return mc.field_1772;
    }

    /** Draws pixel art from rows of palette characters, one fill per run of equal characters; characters missing from
     * the palette stay transparent. */
    public void px(String[] rows, Map<Character, Integer> pal, float x, float y, int scale) {
        pPush();
        pTranslate(x, y);
        for (int r = 0; r < rows.length; r++) {
            String row = rows[r];
            for (int c = 0; c < row.length();) {
                char ch = row.charAt(c);
                // e ends the run of equal characters that starts at c. Example: row "aab" at scale
                // 2 fills x 0 to 4 with 'a', then 4 to 6 with 'b'. Rows may differ in length.
                int e = c + 1;
                while (e < row.length() && row.charAt(e) == ch) e++;
                Integer col = pal.get(ch);
                if (col != null) fill(c * scale, r * scale, e * scale, (r + 1) * scale, col);
                c = e;
            }
        }
        pPop();
    }

    public void pushRotate(float cx, float cy, float radians) {
        // Moving the pivot to the origin, rotating and moving back turns about (cx, cy); each push
        // must be matched by pop().
        pPush();
        pTranslate(cx, cy);
        pRotate(radians);
        pTranslate(-cx, -cy);
    }
    /** Scale about (cx,cy). */
    public void pushScale(float cx, float cy, float sx, float sy) {
        pPush();
        pTranslate(cx, cy);
        pScale(sx, sy);
        pTranslate(-cx, -cy);
    }
    /** Pushes and translates; undo with pop(). */
    public void pushTranslate(float dx, float dy) { pPush(); pTranslate(dx, dy); }
    public void pop() { pPop(); }

    public void push() { pPush(); }
    public void translate(float x, float y) { pTranslate(x, y); }
    public void scale(float x, float y) { pScale(x, y); }
    /** Radians. */
    public void rotate(float radians) { pRotate(radians); }
    public void mul(Matrix3x2f m) { pMul(m); }

    public void blit(class_2960 tex, int x, int y, float u, float v, int w, int h, int texW, int texH, int color) {
        // Draws the region at its own size: w and h are passed again as rw and rh.
        blit(tex, x, y, u, v, w, h, w, h, texW, texH, color);
    }
    public void blit(class_2960 tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blit(tex, x, y, u, v, w, h, texW, texH, 0xFFFFFFFF);
    }
    public void blit(class_2960 tex, int x, int y, float u, float v, int w, int h, int rw, int rh, int texW, int texH, int color) {
        // The tint goes through a(), so blits fade with alpha like fills do.
        g.method_25293(class_10799.field_56883, tex, x, y, u, v, w, h, rw, rh, texW, texH, a(color));
    }
    public void blit(class_2960 tex, int x, int y, float u, float v, int w, int h, int rw, int rh, int texW, int texH) {
        blit(tex, x, y, u, v, w, h, rw, rh, texW, texH, 0xFFFFFFFF);
    }

    /** Draws a GUI sprite by id, tinted. */
    public void sprite(class_2960 id, int x, int y, int w, int h, int color) {
        g.method_52707(class_10799.field_56883, id, x, y, w, h, a(color));
    }
    public void sprite(class_2960 id, int x, int y, int w, int h) {
        sprite(id, x, y, w, h, 0xFFFFFFFF);
    }

    public void item(class_1799 s, int x, int y) {
        g.method_51427(s, x, y);
    }

    /** Stack count and durability bar. */
    public void itemDecorations(class_1799 s, int x, int y) {
        g.method_51431(mc.field_1772, s, x, y);
    }
    public void itemDecorations(class_1799 s, int x, int y, String countText) {
        g.method_51432(mc.field_1772, s, x, y, countText);
    }

    public void outline(int x, int y, int w, int h, int color) {
        g.method_73198(x, y, w, h, a(color));
    }

    /** Starts a new GUI layer drawn above everything before it. */
    public void nextStratum() {
        g.method_71048();
    }

    /** Blurs what was drawn before the current layer; partialTick is unused. */
    public void blurBackground(float partialTick) {
        g.method_71278();
    }

    private static final class_2960 GOLEM = id("profet_settings", "golem");
    /** The golem sprite, 10x13 pixels per scale unit. */
    public void golem(float x, float y, int scale) {
        pPush();
        pTranslate(x, y);
        sprite(GOLEM, 0, 0, 10 * scale, 13 * scale);
        pPop();
    }

    private static final class_2960 UNDO = id("profet_settings", "undo");
    /** The 16x16 undo icon. */
    public void undo(float x, float y) {
        pPush();
        pTranslate(x, y);
        sprite(UNDO, 0, 0, 16, 16);
        pPop();
    }

    // Downscaled 64x64 copies of resource textures, registered once per resource.
    private static final Map<String, class_2960> ICONS = new HashMap<>();

    /** Loads the texture at resource, box-filters it to 64x64 and registers it; the id is cached even if loading
     * fails. */
    public static class_2960 icon(String resource) {
        // The cache is static, so each resource is loaded at most once for the process.
        class_2960 have = ICONS.get(resource);
        if (have != null) return have;
        // Every character outside a-z, 0-9 and underscore becomes an underscore. Example:
        // "minecraft:textures/a.png" becomes "icon/minecraft_textures_a_png".
        class_2960 id = id("profet_settings", "icon/" + resource.replaceAll("[^a-z0-9_]", "_"));
        try (InputStream in = class_310.method_1551().method_1478().getResourceOrThrow(parse(resource)).method_14482();
             class_1011 src = class_1011.method_4309(in)) {
            class_1011 out = new class_1011(64, 64, false);
            int sw = src.method_4307(), sh = src.method_4323();
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) {
                // Box filter: average each channel over the source pixels covering this target pixel.
                int x0 = x * sw / 64, x1 = Math.max(x0 + 1, (x + 1) * sw / 64);
                // The max keeps at least one source pixel per target, so n is never 0. Example: a
                // 16-wide source gives x1 = x0 + 1 and repeats each pixel four times; a 128-wide
                // one averages 2 x 2 blocks.
                int y0 = y * sh / 64, y1 = Math.max(y0 + 1, (y + 1) * sh / 64);
                long[] sum = new long[4];
                int n = 0;
                for (int yy = y0; yy < y1; yy++) {
                    for (int xx = x0; xx < x1; xx++) {
                        int c = src.method_61940(xx, yy);
                        // The four bytes are averaged separately, so the result does not depend on
                        // the channel order of the packed int.
                        for (int ch = 0; ch < 4; ch++) sum[ch] += (c >>> 8 * ch) & 0xFF;
                        n++;
                    }
                }
                int px = 0;
                for (int ch = 0; ch < 4; ch++) px |= (int) (sum[ch] / n) << 8 * ch;
                out.method_61941(x, y, px);
            }
            // out is not closed here; it is handed to the registered texture.
            class_310.method_1551().method_1531().method_4616(id, new class_1043(() -> "profet icon", out));
        } catch (Exception e) {
            ProfetSettings.LOG.warn("Could not load icon {}: {}", resource, e.toString());
        }
        // Reached after a failure too, so a failing resource is tried and logged only once.
        ICONS.put(resource, id);
        return id;
    }

    private static final class_2960 KEYCAP = id("profet_settings", "keycap");

    /** Draws label on a keycap sprite sized to it; returns the width. */
    public int keycap(String label, int x, int y, float size, boolean pressed) {
        // 7 px of padding on each side of the label; binding() repeats this width to centre the
        // cap and must stay in step with it.
        int w = (int) Math.ceil(width(Face.FIVE_B, label, size)) + 14;
        // A pressed cap moves down 1 px and loses 1 px of height, so its bottom edge stays at y +
        // 16.
        int dy = pressed ? 1 : 0;
        sprite(KEYCAP, x, y + dy, w, 16 - dy);
        text(Face.FIVE_B, label, x + 7, y + dy + (13 - dy - size * 1.2f) / 2f + 0.316f * size + 0.5f, size, Skin.rgb(0x1C1A19), false);
        return w;
    }

    /** Mouse buttons draw as icons, everything else as a keycap centred on cx. */
    public void binding(class_304 mapping, float cx, int y, float size, boolean pressed) {
        // Only the left, right and middle mouse keys get icons; every other key falls back to a
        // keycap.
        String mouse = switch (mapping.method_1428()) {
            case "key.mouse.left" -> "mouse_left";
            case "key.mouse.right" -> "mouse_right";
            case "key.mouse.middle" -> "mouse_wheel";
            default -> null;
        };
        if (mouse != null) {
            // The 16 px icon is centred on cx and drops 1 px when pressed, like a keycap.
            sprite(id("profet_settings", mouse), Math.round(cx - 8), y + (pressed ? 1 : 0), 16, 16);
            return;
        }
        String label = mapping.method_16007().getString().toUpperCase(Locale.ROOT);
        keycap(label, Math.round(cx - ((int) Math.ceil(width(Face.FIVE_B, label, size)) + 14) / 2f), y, size, pressed);
    }

    /** Draws the 64x64 icon of a resource texture at size x size. */
    public void tile(String resource, int x, int y, int size) {
        // The icon texture is 64 x 64, and the whole of it is stretched to size x size.
        blit(icon(resource), x, y, 0, 0, size, size, 64, 64, 64, 64);
    }

    /** Plays the UI button click. */
    public static void click() {
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }

    /** Scissors to the box; pair with unclip(). */
    public void clip(int x, int y, int w, int h) {
        // Takes a box but passes corner coordinates; every clip() needs a matching unclip().
        g.method_44379(x, y, x + w, y + h);
    }
    public void unclip() {
        g.method_44380();
    }
}
