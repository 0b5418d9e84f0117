package io.github.evmefen.profetsettings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;

/**
 * Sprite drawing that reads the resource files directly instead of going
 * through the sprite atlas.
 *
 * <ul>
 *   <li>A few vanilla sprites (hotbar, buttons, shield slot) are cut from
 *       fixed regions of {@code minecraft:textures/gui/widgets.png} or the
 *       item texture.</li>
 *   <li>Every other sprite is loaded from
 *       {@code <namespace>:textures/gui/sprites/<path>.png}; its optional
 *       {@code .png.mcmeta} selects stretch, nine-slice or tile scaling.</li>
 *   <li>Some vanilla widgets (scroller, slot highlight, text field) are drawn
 *       as plain filled rectangles.</li>
 * </ul>
 */
final class LegacySprites {
    private LegacySprites() {}

    /** A resolved sprite: where it lives, how to blit it. texW/texH are the
     *  full size of the texture the region (u, v, w, h) is cut from. */
    private record Spr(class_2960 tex, int u, int v, int w, int h, int texW, int texH,
                       int type, /* 0 stretch, 1 nine-slice, 2 tile */
                       int bl, int bt, int br, int bb) {
    }

    private static final class_2960 WIDGETS = Gfx.parse("minecraft:textures/gui/widgets.png");
    /**
     * Entries are keyed by the full id string and are never removed, so each id is resolved once.
     */
    private static final Map<String, Spr> CACHE = new HashMap<>();
    /**
     * This is the sentinel for failed loads; its 1x1 region only keeps the record well formed.
     */
    private static final Spr NONE = new Spr(WIDGETS, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0);

    /** Fixed texture regions for a few minecraft: sprites; null for any other path. */
    private static Spr vanilla(String path) {
        return switch (path) {
            // The sheet is given as 256x256, which is the texture size these UVs are measured
            // against.
            case "hud/hotbar" -> new Spr(WIDGETS, 0, 0, 182, 22, 256, 256, 0, 0, 0, 0, 0);
            case "hud/hotbar_selection" -> new Spr(WIDGETS, 0, 22, 24, 23, 256, 256, 0, 0, 0, 0, 0);
            // The buttons are nine-sliced with a 3-pixel border, so they can be drawn at any
            // width.
            case "widget/button" -> new Spr(WIDGETS, 0, 66, 200, 20, 256, 256, 1, 3, 3, 3, 3);
            case "widget/button_highlighted" -> new Spr(WIDGETS, 0, 86, 200, 20, 256, 256, 1, 3, 3, 3, 3);
            case "widget/button_disabled" -> new Spr(WIDGETS, 0, 46, 200, 20, 256, 256, 1, 3, 3, 3, 3);
            case "container/slot/shield" ->
                    new Spr(Gfx.parse("minecraft:textures/item/empty_armor_slot_shield.png"), 0, 0, 16, 16, 16, 16, 0, 0, 0, 0, 0);
            default -> null;
        };
    }

    private static Spr load(class_2960 id) {
        String key = id.toString();
        Spr have = CACHE.get(key);
        if (have != null) return have;
        // Only the minecraft namespace consults the fixed table. A null result there still falls
        // through to the file.
        Spr s = id.method_12836().equals("minecraft") ? vanilla(id.method_12832()) : null;
        if (s == null) {
            /* the sprite id maps to the file textures/gui/sprites/<path>.png
             * in the same namespace */
            class_2960 tex = Gfx.id(id.method_12836(), "textures/gui/sprites/" + id.method_12832() + ".png");
            try {
                class_3300 rm = class_310.method_1551().method_1478();
                int w, h;
                try (InputStream in = rm.getResourceOrThrow(tex).method_14482();
                     class_1011 img = class_1011.method_4309(in)) {
                    w = img.method_4307();
                    h = img.method_4323();
                }
                int type = 0, bl = 0, bt = 0, br = 0, bb = 0;
                /* the optional .mcmeta carries gui.scaling (type stretch/tile/nine_slice,
                 * optional width/height, nine-slice border); without one the
                 * sprite is stretched. */
                Optional<class_3298> meta = rm.method_14486(Gfx.id(id.method_12836(), "textures/gui/sprites/" + id.method_12832() + ".png.mcmeta"));
                if (meta.isPresent()) {
                    try (BufferedReader r = meta.get().method_43039()) {
                        JsonObject scaling = JsonParser.parseReader(r).getAsJsonObject()
                                .getAsJsonObject("gui").getAsJsonObject("scaling");
                        // Any type other than nine_slice or tile leaves type 0, so the sprite is
                        // stretched.
                        String t = scaling.get("type").getAsString();
                        // A declared width or height replaces the image's pixel size.
                        if (scaling.has("width")) w = scaling.get("width").getAsInt();
                        if (scaling.has("height")) h = scaling.get("height").getAsInt();
                        if (t.equals("nine_slice")) {
                            type = 1;
                            JsonElement b = scaling.get("border");
                            // The border is either an object with four sides or one number used
                            // for all four.
                            if (b.isJsonObject()) {
                                JsonObject bo = b.getAsJsonObject();
                                bl = bo.get("left").getAsInt();
                                bt = bo.get("top").getAsInt();
                                br = bo.get("right").getAsInt();
                                bb = bo.get("bottom").getAsInt();
                            } else {
                                bl = bt = br = bb = b.getAsInt();
                            }
                        } else if (t.equals("tile")) {
                            type = 2;
                        }
                    }
                }
                // u and v are 0 and the region equals the texture size, so the whole file is
                // mapped onto the sprite, even when the .mcmeta overrides the pixel width or
                // height.
                s = new Spr(tex, 0, 0, w, h, w, h, type, bl, bt, br, bb);
            } catch (Exception e) {
                /* a missing or unreadable sprite is cached as NONE, so the
                 * warning is logged only once per id */
                ProfetSettings.LOG.warn("No sprite {}: {}", id, e.toString());
                s = NONE;
            }
        }
        CACHE.put(key, s);
        return s;
    }

    /** Draws the sprite id into the given rectangle, tinted by the ARGB color. */
    static void draw(Gfx gfx, class_2960 id, int x, int y, int w, int h, int color) {
    	
    	// These paths are filled before load(), so they never reach the cache, and the color
    	// argument does not tint them.
    	if (id.method_12836().equals("minecraft")) {
            String path = id.method_12832();
            
            /* 1. Vanilla Scrollbar Background */
            if (path.startsWith("widget/scroller_background")) {
                // The prefix match covers every variant of the scroller background.
                gfx.fill(x, y, x + w, y + h, 0xFF000000); 
                return;
            }
            
            /* 2. Vanilla Scrollbar Foreground */
            if (path.equals("widget/scroller")) {
                // Black edge on the bottom / right
                gfx.fill(x, y, x + w, y + h, 0xFF000000);
                // Gray edge inside it
                gfx.fill(x, y, x + w - 1, y + h - 1, 0xFF808080);
                // Light gray face
                gfx.fill(x, y, x + w - 2, y + h - 2, 0xFFC0C0C0);
                return;
            }

            /* 3. Vanilla Slot Highlight */
            if (path.startsWith("container/slot_highlight")) {
                // Translucent white highlight
                gfx.fill(x + 4, y + 4, x + w - 4, y + h - 4, 0x80FFFFFF);
                return;
            }

            /* 4. Vanilla Text Field */
            if (path.startsWith("widget/text_field")) {
                // This matches "widget/text_field_highlighted"; any other text_field path gets the
                // gray border.
                boolean highlighted = path.endsWith("highlighted");
                // White border when highlighted, gray otherwise
                int borderColor = highlighted ? 0xFFFFFFFF : 0xFFA0A0A0; 
                
                gfx.fill(x, y, x + w, y + h, borderColor);
                gfx.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
                return;
            }
        }
    	Spr s = load(id);
        // NONE is compared by identity; it marks an id that failed to load and is never drawn.
        if (s == NONE) return; // warn already logged, nothing to blit
        /* argb -> vanilla's float shader tint */
        RenderSystem.setShaderColor(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f, (color >>> 24) / 255f);
        /* blending so translucent tints and transparent sprite pixels draw correctly */
        RenderSystem.enableBlend();
        class_332 c = gfx.g;
        if (s.type == 0) {
            c.method_25293(s.tex, x, y, w, h, s.u, s.v, s.w, s.h, s.texW, s.texH);
        } else if (s.type == 2) {
            // The last column and row are cut short rather than squeezed: w=50 with a 16-wide tile
            // draws at dx 0, 16, 32 and 48, and the last one is 2 wide.
            for (int dy = 0; dy < h; dy += s.h) {
                for (int dx = 0; dx < w; dx += s.w) {
                    c.method_25290(s.tex, x + dx, y + dy, s.u, s.v,
                            Math.min(s.w, w - dx), Math.min(s.h, h - dy), s.texW, s.texH);
                }
            }
        } else {
            /* nine-slice: stretch the edges and the middle, keep the corners 1:1 */
            int bl = Math.min(s.bl, w / 2), br = Math.min(s.br, w - bl);
            // The top border is capped at half the height and the bottom at what remains.
            // Horizontally, w=5 with borders of 3 gives bl=2 and br=3, so the middle column is 0
            // wide.
            int bt = Math.min(s.bt, h / 2), bb = Math.min(s.bb, h - bt);
            int mw = w - bl - br, mh = h - bt - bb;
            int sw = s.w - s.bl - s.br, sh = s.h - s.bt - s.bb;
            int[] xs = {x, x + bl, x + w - br}, ws = {bl, mw, br};
            int[] ys = {y, y + bt, y + h - bb}, hs = {bt, mh, bb};
            int[] us = {s.u, s.u + s.bl, s.u + s.w - s.br}, uws = {s.bl, sw, s.br};
            int[] vs = {s.v, s.v + s.bt, s.v + s.h - s.bb}, vhs = {s.bt, sh, s.bb};
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    // Any piece that is empty on screen or in the texture is skipped. This covers
                    // the clamped middle above and borders of 0.
                    if (ws[i] <= 0 || hs[j] <= 0 || uws[i] <= 0 || vhs[j] <= 0) continue;
                    c.method_25293(s.tex, xs[i], ys[j], ws[i], hs[j],
                            us[i], vs[j], uws[i], vhs[j], s.texW, s.texH);
                }
            }
        }
        /* tinting changes while drawing - never leak it into the rest of the frame */
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }
}
