package io.github.evmefen.profetsettings;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector2f;

/**
 * Drawing helper over GuiGraphics. It mirrors the pose stack as a 2D transform
 * (needed for scissor clips), folds a subtree opacity into drawn colours and
 * draws text in the mod's own fonts.
 */
public final class Gfx {
    /**
     * Set by begin(); every draw goes through it, so nothing may be drawn before begin().
     */
    public GuiGraphics g;
    public final Minecraft mc = Minecraft.m_91087_();
    /** Subtree opacity threaded by the elements; folded into drawn colours. */
    public float alpha = 1f;
    /**
     * Pushed and popped together with liftAt and the pose stack; the three must stay the same
     * depth.
     */
    private final ArrayDeque<Matrix3x2f> mats = new ArrayDeque<>();
    private final ArrayDeque<Float> liftAt = new ArrayDeque<>();
    /** The current 2D transform, kept in step with the pose stack. */
    private Matrix3x2f cur = new Matrix3x2f();

    /**
     * Resets all per-frame state, including the z lift, so transforms and strata from an earlier
     * frame do not carry over.
     */
    public Gfx begin(GuiGraphics g) {
        this.g = g;
        this.alpha = 1f;
        mats.clear();
        liftAt.clear();
        cur = new Matrix3x2f();
        lift = 0f;
        return this;
    }

    /**
     * Scales only the alpha byte; at alpha 0.5, 0x80FFFFFF becomes 0x40FFFFFF. At or near full
     * opacity the colour is returned unchanged.
     */
    public int a(int argb) {
        if (alpha >= 0.999f) return argb;
        int al = Math.round((argb >>> 24) * alpha);
        return (al << 24) | (argb & 0xFFFFFF);
    }

    /** A resource id from a namespace and a path. */
    public static ResourceLocation id(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** A resource id from its full form ("minecraft:textures/gui/slot.png"). */
    public static ResourceLocation parse(String id) {
        return new ResourceLocation(id);
    }

    /**
     * Saves the 2D mirror and the current lift alongside the pose, so pPop can restore both.
     */
    private void pPush() {
        g.m_280168_().m_85836_();
        mats.push(new Matrix3x2f(cur));
        liftAt.push(lift);
    }

    /**
     * Popping the pose also discards any z lift made inside the scope. That difference is added
     * back here: lift 0 at push and 300 at pop gives a 300 z translate.
     */
    private void pPop() {
        g.m_280168_().m_85849_();
        cur = mats.pop();
        float at = liftAt.pop();
        // lifts made inside the popped scope stay in effect after it
        if (lift > at) g.m_280168_().m_252880_(0f, 0f, lift - at);
    }

    /**
     * Every pose change is repeated on cur, so clip() maps boxes through the same transform the
     * drawing uses.
     */
    private void pTranslate(float x, float y) {
        g.m_280168_().m_252880_(x, y, 0f);
        cur.translate(x, y);
    }

    private void pScale(float x, float y) {
        g.m_280168_().m_85841_(x, y, 1f);
        cur.scale(x, y);
    }

    private void pRotate(float radians) {
        g.m_280168_().m_252781_(new Quaternionf().rotateZ(radians));
        cur.rotate(radians);
    }

    private void pMul(final Matrix3x2f m) {
        // the 2D affine embedded in a column-major 4x4
        g.m_280168_().m_252931_(new Matrix4f(
            m.m00, m.m01,        0, 0,
            m.m10, m.m11,        0, 0,
            0,     0,            1, 0,
            m.m20, m.m21,        0, 1
        ));

        // Right-multiplied, like the pose stack, so cur keeps the same order of transforms.
        cur.mul(m);
    }

    /** Skips text that would be all but invisible. */
    private void gText(Component c, int x, int y, int color) {
        // The vanilla font draws an alpha byte under 4 as opaque, so nearly invisible text is
        // skipped instead.
        if ((color >>> 24) < 4) return;
        // No built-in shadow; text() and vanilla() draw their own shadows so those fade with
        // alpha.
        g.m_280614_(mc.f_91062_, c, x, y, color, false);
    }

    private void gText(String s, int x, int y, int color) {
        if ((color >>> 24) < 4) return;
        g.m_280056_(mc.f_91062_, s, x, y, color, false);
    }

    /**
     * Leaves blending enabled; untint() only resets the colour.
     */
    private static void tint(int c) {
        RenderSystem.setShaderColor(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f,
            (c & 0xFF) / 255f, (c >>> 24) / 255f);
        RenderSystem.enableBlend();
    }

    private static void untint() {
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
    // ------------------------------------------------------------------ primitives

    public void fill(int x0, int y0, int x1, int y1, int c) {
        // Empty or inverted boxes draw nothing, so a negative width or height is ignored.
        if (x1 <= x0 || y1 <= y0) return;
        g.m_280509_(x0, y0, x1, y1, a(c));
    }

    public void rect(int x, int y, int w, int h, int c) {
        fill(x, y, x + w, y + h, c);
    }

    /** Sub-pixel rect - rounds only the EDGES, so a 3px*3px pixel-scene cell spans
     *  exactly 3 px instead of alternating 2-3 and carrying visible seams. */
    public void rectF(float x, float y, float w, float h, int c) {
        // For example, x = 1.5 and w = 3 round to edges 2 and 5, which is 3 px wide.
        fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), c);
    }

    /** 1px frame around the given box. */
    public void frame(int x, int y, int w, int h, int c) {
        // The frame lies outside the box; the top and bottom rows also cover the corners.
        fill(x - 1, y - 1, x + w + 1, y, c);
        fill(x - 1, y + h, x + w + 1, y + h + 1, c);
        fill(x - 1, y, x, y + h, c);
        fill(x + w, y, x + w + 1, y + h, c);
    }

    /** The recessed reference well: outline frame, solid interior, top/bottom shading bands. */
    public void recessed(int x, int y, int w, int h, int outline) {
        // Order matters: the interior covers the inside edge of the frame, and the bands are drawn
        // over the interior.
        frame(x, y, w, h, outline);
        rect(x, y, w, h, Skin.IN_BG);
        rect(x, y, w, 2, Skin.IN_TOP);
        rect(x, y + h - 2, w, 2, Skin.IN_BOT);
    }

    public void recessed(int x, int y, int w, int h) {
        recessed(x, y, w, h, Skin.BLACK);
    }

    /** A 1px 20%-white hairline border inside the box. */
    public void rim(int x, int y, int w, int h) {
        rect(x, y, w, 1, 0x33FFFFFF);
        rect(x, y + h - 1, w, 1, 0x33FFFFFF);
        // The side strips skip the rows already covered by the top and bottom lines. When h is
        // under 3 they are empty.
        rect(x, y + 1, 1, h - 2, 0x33FFFFFF);
        rect(x + w - 1, y + 1, 1, h - 2, 0x33FFFFFF);
    }

    /** A raised, bevelled control: 1px ol frame, face fill, hi band on top, sh lip on bottom. */
    public void raised(int x, int y, int w, int h, int face, int hl, int sh, int lip) {
        frame(x, y, w, h, Skin.OL);
        rect(x, y, w, h, face);
        // The highlight band is capped at h, so it never spills below a control that is shorter
        // than 2 px.
        rect(x, y, w, Math.min(2, h), hl);
        if (lip > 0) rect(x, y + h - lip, w, lip, sh);
    }

    // ------------------------------------------------------------------ text

    /** Cached styled components, keyed by face and upper-cased text. */
    private static final Map<String, Component> CACHE = new HashMap<>();

    /**
     * Keys are the face ordinal followed by the upper-cased text, so "ok" and "OK" share one
     * entry. The whole cache is dropped once it holds more than 2000 entries.
     */
    private static Component comp(Face f, String s) {
        s = s.toUpperCase(Locale.ROOT);
        String k = f.ordinal() + s;
        Component c = CACHE.get(k);
        if (c == null) {
             if (CACHE.size() > 2000) CACHE.clear(); // safety valve vs unique strings
            c = Component.m_237113_(s).m_130948_(f.style);
            CACHE.put(k, c);
        }
        return c;
    }

    /** Width of the string drawn at this size. */
    public float width(Face f, String s, float size) {
        // Measured at the font's own size of 10, then scaled. A width of 40 at size 5 gives 20.
        return mc.f_91062_.m_92865_().m_92384_(comp(f, s)) * size / 10f;
    }

    /**
     * Draws upper-cased text at a size in logical px (10 is the font's own size),
     * optionally with a 1px drop shadow.
     */
    public void text(Face f, String s, float x, float y, float size, int color, boolean shadow) {
        if (s.isEmpty()) return;
        Component c = comp(f, s);
        // The shadow offset is applied before scaling, so it stays 1 px at any size. It is drawn
        // first so the text lands on top of it.
        if (shadow) {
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

    /** Letter-spaced text: each glyph is drawn on its own, with a gap of em times the size. */
    public void textLs(Face f, String s, float x, float y, float size, int color, boolean shadow, float em) {
        // The gap is proportional to size; em 0.1 at size 10 gives 1 px.
        float sp = em * size;
        float cx = x;
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            text(f, ch, cx, y, size, color, shadow);
            cx += width(f, ch, size) + sp;
        }
    }

    public float widthLs(Face f, String s, float size, float em) {
        float w = 0f;
        for (int i = 0; i < s.length(); i++)
            w += width(f, s.substring(i, i + 1), size) + em * size;
        // The trailing gap is removed so the result matches what textLs covers. An empty string
        // yields minus one gap.
        return w - em * size;
    }

    /** Letter-spaced text with a fixed gap in px. */
    public void textSpaced(Face f, String s, float x, float y, float size, int color, float spacing) {
        float cx = x;
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            text(f, ch, cx, y, size, color, false);
            cx += width(f, ch, size) + spacing;
        }
    }

    /** Size at which {@code s} fits {@code avail} px: the natural size when it
     *  already fits, otherwise shrunk to fit, but never below {@code minFrac}
     *  of the natural size. */
    public float fit(Face f, String s, float size, float avail, float minFrac) {
        float w = width(f, s, size);
        // The w <= 0 check also keeps the division below from dividing by zero.
        if (w <= avail || w <= 0) return size;
        // Width 80, avail 60 and size 10 give 7.5. With minFrac 0.8 the floor of 8 wins.
        return Math.max(size * minFrac, size * avail / w);
    }

    public float widthSpaced(Face f, String s, float size, float spacing) {
        float w = 0f;
        for (int i = 0; i < s.length(); i++)
            w += width(f, s.substring(i, i + 1), size) + spacing;
        return w - spacing;
    }

    /** Text in the vanilla font. */
    public void vanilla(String s, int x, int y, int color, boolean shadow) {
        if (shadow) gText(s, x + 1, y + 1, a(0x8C000000));
        gText(s, x, y, a(color));
    }

    public void vanillaF(String s, float x, float y, int color, boolean shadow) {
        // gText takes int positions, so the fractional offset is applied through the transform
        // instead.
        pPush();
        pTranslate(x, y);
        vanilla(s, 0, 0, color, shadow);
        pPop();
    }

    public int vanillaWidth(String s) {
        return mc.f_91062_.m_92895_(s);
    }

    // ------------------------------------------------------------------ px art (pixel scenes)

    public Font font() {
        return mc.f_91062_;
    }

    /**
     * Each character is one scale x scale cell. Characters missing from pal are left transparent.
     */
    public void px(String[] rows, Map<Character, Integer> pal, float x, float y, int scale) {
        pPush();
        pTranslate(x, y);
        for (int r = 0; r < rows.length; r++) {
            String row = rows[r];
            for (int c = 0; c < row.length(); ) {
                char ch = row.charAt(c);
                int e = c + 1;
                while (e < row.length() && row.charAt(e) == ch) e++;
                Integer col = pal.get(ch);
                if (col != null) fill(c * scale, r * scale, e * scale, (r + 1) * scale, col);
                c = e;
            }
        }
        pPop();
    }

    // ------------------------------------------------------------------ transforms

    /** Begins a scope rotated about (cx,cy); close it with pop(). */
    public void pushRotate(float cx, float cy, float radians) {
        // Translating to the centre, rotating, then translating back makes the rotation pivot on
        // (cx, cy).
        pPush();
        pTranslate(cx, cy);
        pRotate(radians);
        pTranslate(-cx, -cy);
    }

    /** Begins a scope scaled about (cx,cy); close it with pop(). */
    public void pushScale(float cx, float cy, float sx, float sy) {
        pPush();
        pTranslate(cx, cy);
        pScale(sx, sy);
        pTranslate(-cx, -cy);
    }

    public void pushTranslate(float dx, float dy) {
        pPush();
        pTranslate(dx, dy);
    }

    /**
     * Must match exactly one push, pushRotate, pushScale or pushTranslate. An extra pop empties
     * the deques and throws.
     */
    public void pop() {
        pPop();
    }

    public void push() {
        pPush();
    }

    /**
     * Without an enclosing push this stays in effect until the enclosing scope is popped.
     */
    public void translate(float x, float y) {
        pTranslate(x, y);
    }

    public void scale(float x, float y) {
        pScale(x, y);
    }

    public void rotate(float radians) {
        pRotate(radians);
    }

    /** Multiplies a 2D affine transform into the current one. */
    public void mul(Matrix3x2f m) {
        pMul(m);
    }

    // ------------------------------------------------------------------ vanilla surface

    /** Blit whose source region has the drawn size. */
    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH, int color) {
        blit(tex, x, y, u, v, w, h, w, h, texW, texH, color);
    }

    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blit(tex, x, y, u, v, w, h, texW, texH, 0xFFFFFFFF);
    }

    /** Draws the rw x rh source region at w x h, through a colour tint. */
    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int rw, int rh, int texW, int texH, int color) {
        // The tint is undone right after the draw, so it does not colour later draws.
        tint(a(color));
        g.m_280411_(tex, x, y, w, h, u, v, rw, rh, texW, texH);
        untint();
    }

    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int rw, int rh, int texW, int texH) {
        blit(tex, x, y, u, v, w, h, rw, rh, texW, texH, 0xFFFFFFFF);
    }

    /** A named sprite, drawn through LegacySprites. */
    public void sprite(ResourceLocation id, int x, int y, int w, int h, int color) {
        LegacySprites.draw(this, id, x, y, w, h, a(color));
    }

    public void sprite(ResourceLocation id, int x, int y, int w, int h) {
        sprite(id, x, y, w, h, 0xFFFFFFFF);
    }

    /** Items and their decorations are drawn without the subtree opacity. */
    public void item(ItemStack stack, int x, int y) {
        g.m_280480_(stack, x, y);
    }

    public void itemDecorations(ItemStack stack, int x, int y) {
        g.m_280370_(mc.f_91062_, stack, x, y);
    }

    public void itemDecorations(ItemStack stack, int x, int y, String countText) {
        g.m_280302_(mc.f_91062_, stack, x, y, countText);
    }

    public void outline(int x, int y, int w, int h, int color) {
        g.m_280637_(x, y, w, h, a(color));
    }

    /** Total z lift added by nextStratum(); kept across scope pops. */
    private float lift;

    /** Lifts everything drawn after this 300 z above what came before. */
    public void nextStratum() {
        // Accumulates until the next begin(); pPop reapplies it after every scope.
        lift += 300f;
        g.m_280168_().m_252880_(0f, 0f, 300f);
    }

    // ------------------------------------------------------------------ backdrops

    private static PostChain blur;
    private static int blurW, blurH;

    /**
     * Blurs what has been drawn so far through the shaders/post/menu_blur.json
     * post chain. On failure the chain is dropped and rebuilt on the next call.
     */
    public void blurBackground(float partialTick) {
        try {
            int w = mc.m_91268_().m_85441_();
            int h = mc.m_91268_().m_85442_();
            if (blur == null) {
                blur = new PostChain(mc.m_91097_(), mc.m_91098_(),
                    mc.m_91385_(), id("profet_settings", "shaders/post/menu_blur.json"));
                // Forces a resize to the window size on the first use of a new chain.
                blurW = -1;
            }
            if (w != blurW || h != blurH) {
                blur.m_110025_(w, h);
                blurW = w;
                blurH = h;
            }
            // The post pass runs without blending or depth testing. Only depth testing is restored
            // afterwards.
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            blur.m_110023_(partialTick);
            RenderSystem.enableDepthTest();
        } catch (Exception e) {
            ProfetSettings.LOG.warn("Menu blur failed: {}", e.toString());
            // Closing and dropping the chain frees its targets and makes the next call build it again.
            if (blur != null) blur.close();
            blur = null;
        }
        // Runs on both paths, so the following GUI drawing targets the main render target even if
        // the pass failed.
        mc.m_91385_().m_83947_(false);
    }

    // ------------------------------------------------------------------ golem

    private static final ResourceLocation GOLEM = id("profet_settings", "golem");

    /** The golem sprite, 10x13 times the given scale. */
    public void golem(float x, float y, int scale) {
        pPush();
        pTranslate(x, y);
        sprite(GOLEM, 0, 0, 10 * scale, 13 * scale, 0xFFFFFFFF);
        pPop();
    }

    // ------------------------------------------------------------------ theme sprites

    /** The 16x16 undo glyph. */
    private static final ResourceLocation UNDO = id("profet_settings", "undo");

    public void undo(float x, float y) {
        pPush();
        pTranslate(x, y);
        sprite(UNDO, 0, 0, 16, 16, 0xFFFFFFFF);
        pPop();
    }

    // ------------------------------------------------------------------ icons (asset bridge)
    // Foreign item/slot textures are box-downscaled once into 64x64 textures,
    // which are then blitted like the mod's own sprites.

    private static final Map<String, ResourceLocation> ICONS = new java.util.HashMap<>();

    /** Registers (once per resource) a 64x64 box-downscale of the texture and
     *  returns its id. Cached by resource name, failed loads included. */
    public static ResourceLocation icon(String resource) {
        ResourceLocation have = ICONS.get(resource);
        if (have != null) return have;
        // The path keeps only a-z, 0-9 and '_'. "minecraft:textures/item/apple.png" becomes
        // icon/minecraft_textures_item_apple_png.
        ResourceLocation id = id("profet_settings", "icon/" + resource.replaceAll("[^a-z0-9_]", "_"));
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215593_(parse(resource)).m_215507_();
             NativeImage src = NativeImage.m_85058_(in)) {
            NativeImage out = new NativeImage(64, 64, false);
            int sw = src.m_84982_(), sh = src.m_85084_();
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) {
                // average of the source pixels that map to output texel (x,y)
                int x0 = x * sw / 64, x1 = Math.max(x0 + 1, (x + 1) * sw / 64);
                int y0 = y * sh / 64, y1 = Math.max(y0 + 1, (y + 1) * sh / 64);
                long[] s = new long[4];
                int n = 0;
                for (int yy = y0; yy < y1; yy++) for (int xx = x0; xx < x1; xx++) {
                    int p = src.m_84985_(xx, yy);
                    // Each of the four bytes is averaged separately, so the byte order of the
                    // pixel format does not matter. The long sums cannot overflow.
                    for (int ch = 0; ch < 4; ch++) s[ch] += (p >>> (8 * ch)) & 0xFF;
                    n++;
                }
                int p = 0;
                for (int ch = 0; ch < 4; ch++) p |= (int) (s[ch] / n) << (8 * ch);
                out.m_84988_(x, y, p);
            }
            Minecraft.m_91087_().m_91097_().m_118495_(id, new DynamicTexture(out));
        } catch (Exception e) {
            ProfetSettings.LOG.warn("Could not load icon {}: {}", resource, e.toString());
        }
        // A failed load caches and returns an id with no texture behind it, so it is never
        // retried.
        ICONS.put(resource, id); // one attempt per resource, even when loading failed
        return id;
    }

    // ------------------------------------------------------------------ peripherals

    private static final ResourceLocation KEYCAP = id("profet_settings", "keycap");

    /** Draws a keycap sprite sized to the label, with the label on it. Returns the
     *  drawn width so callers can size their hit boxes from the same geometry. */
    public int keycap(String label, int x, int y, float size, boolean pressed) {
        // 14 px of padding; the label starts 7 px in, which leaves 7 px on each side.
        int w = (int) Math.ceil(width(Face.FIVE_B, label, size)) + 14;
        int dy = pressed ? 1 : 0;
        // When pressed, the key moves down 1 px and gets 1 px shorter, so its bottom edge stays at
        // y + 16.
        sprite(KEYCAP, x, y + dy, w, 16 - dy, 0xFFFFFFFF);
        // centred on the key face
        text(Face.FIVE_B, label, x + 7, y + dy + (13 - dy - size * 1.2f) / 2f + 0.316f * size + 0.5f, size,
            Skin.rgb(0x1C1A19), false);
        return w;
    }

    /** A binding's token centred on cx: mouse buttons as mouse sprites, keys as a keycap. */
    public void binding(KeyMapping mapping, float cx, int y, float size, boolean pressed) {
        String mouse = switch (mapping.m_90865_()) {
            case "key.mouse.left" -> "mouse_left";
            case "key.mouse.right" -> "mouse_right";
            case "key.mouse.middle" -> "mouse_wheel";
            default -> null;
        };
        if (mouse != null) {
            sprite(id("profet_settings", mouse), Math.round(cx - 8f), y + (pressed ? 1 : 0), 16, 16, 0xFFFFFFFF);
            return;
        }
        String label = mapping.m_90863_().getString().toUpperCase(Locale.ROOT);
        // Same width formula as keycap(), so the key is centred on cx.
        int w = (int) Math.ceil(width(Face.FIVE_B, label, size)) + 14;
        keycap(label, Math.round(cx - w / 2f), y, size, pressed);
    }

    /** Draws a resource's 64x64 icon at size x size. */
    public void tile(String resource, int x, int y, int size) {
        blit(icon(resource), x, y, 0, 0, size, size, 64, 64, 64, 64);
    }

    public static void click() {
        Minecraft.m_91087_().m_91106_()
            .m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1f));
    }

    /** Scissor-clips everything until unclip(). The box is mapped through the
     *  current transform to screen space and clipped to its bounding box. */
    public void clip(int x, int y, int w, int h) {
        // All four corners are mapped, so a rotated box is covered whole. Floor and ceil widen the
        // box to whole pixels, so a scale of 1.5 maps (0, 0, 10, 10) to 0..15.
        Vector2f p0 = cur.transformPosition(x, y, new Vector2f());
        Vector2f p1 = cur.transformPosition(x + w, y + h, new Vector2f());
        Vector2f p2 = cur.transformPosition(x + w, y, new Vector2f());
        Vector2f p3 = cur.transformPosition(x, y + h, new Vector2f());
        g.m_280588_((int) Math.floor(Math.min(Math.min(p0.x, p1.x), Math.min(p2.x, p3.x))),
            (int) Math.floor(Math.min(Math.min(p0.y, p1.y), Math.min(p2.y, p3.y))),
            (int) Math.ceil(Math.max(Math.max(p0.x, p1.x), Math.max(p2.x, p3.x))),
            (int) Math.ceil(Math.max(Math.max(p0.y, p1.y), Math.max(p2.y, p3.y))));
    }

    public void unclip() {
        g.m_280618_();
    }

    public enum Face {
        FIVE_B("profet_five_bold"),
        TEN("profet_ten"),
        FIVE("profet_five");

        final Style style;

        Face(String id) {
            // Each face renders with the profet_settings font of that name.
            style = Style.f_131099_.m_131150_(Gfx.id("profet_settings", id));
        }
    }
}
