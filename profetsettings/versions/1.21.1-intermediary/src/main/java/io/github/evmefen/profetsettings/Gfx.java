package io.github.evmefen.profetsettings;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1109;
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
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector2f;

/**
 * Drawing helper shared by the Profet screens. Start a frame with {@link #begin(class_332)}, then draw
 * through the methods below.
 *
 * <p><b>Text</b> is drawn with the mod's own fonts (see {@link Face}), upper-cased and scaled from a
 * 10px base size.
 *
 * <p><b>Colors</b> are 0xAARRGGBB. Every pixel-drawing method scales its color's alpha by
 * {@link #alpha}.
 *
 * <p><b>Stacking</b>: {@link #nextStratum()} lifts everything drawn after it by 300 in z; the lift
 * survives pops of groups opened before it.
 */
public final class Gfx {

	/**
	 * Graphics for the current frame; set by begin and used by every drawing method, so nothing
	 * may draw before begin.
	 */
	public class_332 g;

	public enum Face {
		FIVE_B("profet_five_bold"), TEN("profet_ten"), FIVE("profet_five");

		final class_2583 style;

		Face(String id) { this.style = class_2583.field_24360.method_27704(Gfx.id("profet_settings", id)); }
	}

	public final class_310 mc = class_310.method_1551();
	public float alpha = 1f;

	/**
	 * Static, so shared across instances; keyed by face ordinal plus the upper-cased text, and
	 * cleared whole rather than trimmed.
	 */
	private static final Map<String, class_2561> CACHE = new HashMap<>();
	private final ArrayDeque<Matrix3x2f> mats = new ArrayDeque<>();
	/**
	 * Runs parallel to mats: the lift value recorded at each push, read back by the matching pop.
	 */
	private final ArrayDeque<Float> liftAt = new ArrayDeque<>();
	private Matrix3x2f cur = new Matrix3x2f();
	/**
	 * Total z added by nextStratum since begin, in steps of 300.
	 */
	private float lift;

	public Gfx begin(class_332 graphics) {
		this.g = graphics;
		alpha = 1f;
		// drop any state left over from an earlier frame
		mats.clear();
		liftAt.clear();
		cur = new Matrix3x2f();
		lift = 0f;
		return this;
	}

	/** scales the color's alpha byte by {@link #alpha} (0..1) */
	public int a(int argb) {
		// Near-full alpha returns the color untouched, so opaque colors never go through rounding.
		if (alpha >= 0.999f) {
			return argb;
		}
		// E.g. alpha byte 0x80 (128) at alpha 0.5 gives 64, so 0x80FF0000 becomes 0x40FF0000.
		int al = Math.round((argb >>> 24) * alpha);
		return (al << 24) | (argb & 0x00FFFFFF);
	}

	public static class_2960 id(String namespace, String path) {
		return class_2960.method_60655(namespace, path);
	}

	public static class_2960 parse(String id) {
		return class_2960.method_60654(id);
	}

	// The pose stack is mirrored in cur (used by clip), together with the lift at push time.
	private void pPush() {
		g.method_51448().method_22903();
		mats.push(new Matrix3x2f(cur));
		liftAt.push(lift);
	}

	private void pPop() {
		g.method_51448().method_22909();
		cur = mats.pop();
		// popping drops any stratum lift added inside the group; re-apply it so later drawing stays above
		float at = liftAt.pop();
		if (lift > at) {
			g.method_51448().method_46416(0f, 0f, lift - at);
		}
	}

	private void pTranslate(float x, float y) {
		g.method_51448().method_46416(x, y, 0f);
		cur.translate(x, y);
	}

	private void pScale(float x, float y) {
		g.method_51448().method_22905(x, y, 1f);
		cur.scale(x, y);
	}

	private void pRotate(float radians) {
		g.method_51448().method_22907(new Quaternionf().rotateZ(radians));
		cur.rotate(radians);
	}

	private void pMul(Matrix3x2f m) {
		// Maps the 2D affine matrix into a 4x4 with z left as identity, so stratum lift is not
		// disturbed.
		g.method_51448().method_34425(new Matrix4f().set(m.m00, m.m01, 0f, 0f, m.m10, m.m11, 0f, 0f,
				0f, 0f, 1f, 0f, m.m20, m.m21, 0f, 1f));
		cur.mul(m);
	}

	// text with an alpha below 4 is skipped
	private void gText(class_2561 c, int x, int y, int color) {
		if ((color >>> 24) >= 4) {
			g.method_51439(mc.field_1772, c, x, y, color, false);
		}
	}

	private void gText(String s, int x, int y, int color) {
		if ((color >>> 24) >= 4) {
			g.method_51433(mc.field_1772, s, x, y, color, false);
		}
	}

	private static void tint(int c) {
		// The top byte becomes shader alpha; blend is switched on so that alpha has an effect.
		RenderSystem.setShaderColor(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f,
				(c >>> 24) / 255f);
		RenderSystem.enableBlend();
	}

	private static void untint() {
		// Resets only the color; blend stays enabled.
		RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
	}

	// quads
	public void fill(int x0, int y0, int x1, int y1, int c) {
		// Empty or inverted rects draw nothing, so zero or negative sizes are harmless.
		if (x1 > x0 && y1 > y0) {
			g.method_25294(x0, y0, x1, y1, a(c));
		}
	}

	public void rect(int x, int y, int w, int h, int c) {
		fill(x, y, x + w, y + h, c);
	}

	public void rectF(float x, float y, float w, float h, int c) {
		fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), c);
	}

	public void frame(int x, int y, int w, int h, int c) {
		// The border lies 1px outside the rect; top and bottom rows span w+2 so they cover the
		// corners.
		fill(x - 1, y - 1, x + w + 1, y, c);
		fill(x - 1, y + h, x + w + 1, y + h + 1, c);
		fill(x - 1, y, x, y + h, c);
		fill(x + w, y, x + w + 1, y + h, c);
	}

	/** inset well: outline, body, top and bottom bevel bands */
	public void recessed(int x, int y, int w, int h, int outline) {
		frame(x, y, w, h, outline);
		// Order matters: the body paints over any frame overlap, then the bevel bands paint over
		// the body.
		rect(x, y, w, h, Skin.IN_BG);
		rect(x, y, w, 2, Skin.IN_TOP);
		rect(x, y + h - 2, w, 2, Skin.IN_BOT);
	}

	public void recessed(int x, int y, int w, int h) {
		recessed(x, y, w, h, Skin.BLACK);
	}

	public void rim(int x, int y, int w, int h) {
		rect(x, y, w, 1, 0x33FFFFFF);
		rect(x, y + h - 1, w, 1, 0x33FFFFFF);
		// Side strips skip the top and bottom rows so translucent corners are not blended twice.
		rect(x, y + 1, 1, h - 2, 0x33FFFFFF);
		rect(x + w - 1, y + 1, 1, h - 2, 0x33FFFFFF);
	}

	/** outlined slab with hilite band and optional shadow lip */
	public void raised(int x, int y, int w, int h, int face, int hl, int sh, int lip) {
		frame(x, y, w, h, Skin.OL);
		rect(x, y, w, h, face);
		// Band height is capped at h so a slab shorter than 2px is not overdrawn.
		rect(x, y, w, Math.min(2, h), hl);
		if (lip > 0) {
			rect(x, y + h - lip, w, lip, sh);
		}
	}

	// text
	private static class_2561 comp(Face f, String s) {
		s = s.toUpperCase(Locale.ROOT);
		// Ordinals are single digits here (three faces), so the prefix cannot run into the text.
		String k = f.ordinal() + s;
		class_2561 c = CACHE.get(k);
		if (c == null) {
			if (CACHE.size() > 2000) {
				CACHE.clear();
			}
			c = class_2561.method_43470(s).method_27696(f.style);
			CACHE.put(k, c);
		}
		return c;
	}

	public float width(Face f, String s, float size) {
		// Measured at the 10px base and scaled; e.g. 40 wide at base gives 20 at size 5.
		return mc.field_1772.method_27527().method_27488(comp(f, s)) * size / 10f;
	}

	/** one glyph sequence at real coords; shadow = +1,+1 black at 55% */
	public void text(Face f, String s, float x, float y, float size, int color, boolean shadow) {
		if (s.isEmpty()) {
			return;
		}
		class_2561 c = comp(f, s);
		if (shadow) {
			// Shadow goes first so the text lands on top of it.
			pPush();
			pTranslate(x + 1, y + 1);
			pScale(size / 10f, size / 10f);
			// 0x8C is 140 of 255, about 55% black, still scaled by alpha.
			gText(c, 0, 0, a(0x8C000000));
			pPop();
		}
		pPush();
		pTranslate(x, y);
		pScale(size / 10f, size / 10f);
		gText(c, 0, 0, a(color));
		pPop();
	}

	/** letter-spaced text: em = extra gap as a fraction of the glyph size between characters */
	public void textLs(Face f, String s, float x, float y, float size, int color, boolean shadow, float em) {
		// Gap in px; e.g. em 0.1 at size 10 adds 1px after each character.
		float sp = em * size;
		float cx = x;
		for (int i = 0; i < s.length(); i++) {
			String ch = s.substring(i, i + 1);
			text(f, ch, cx, y, size, color, shadow);
			cx += width(f, ch, size) + sp;
		}
	}

	/** advance of textLs (trailing gap dropped) */
	public float widthLs(Face f, String s, float size, float em) {
		float w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += width(f, s.substring(i, i + 1), size) + em * size;
		}
		// Subtracts the gap after the last character; an empty string gives -em*size.
		return w - em * size;
	}

	/** letter-spaced text with an absolute gap in px between characters */
	public void textSpaced(Face f, String s, float x, float y, float size, int color, float spacing) {
		float cx = x;
		for (int i = 0; i < s.length(); i++) {
			String ch = s.substring(i, i + 1);
			text(f, ch, cx, y, size, color, false);
			cx += width(f, ch, size) + spacing;
		}
	}

	/** the size (at most the given one) at which text fits avail px, never below minFrac of it */
	public float fit(Face f, String s, float size, float avail, float minFrac) {
		float w = width(f, s, size);
		// Zero width returns size directly, which also keeps the division below from dividing by
		// zero.
		if (w <= avail || w <= 0f) {
			return size;
		}
		// E.g. size 10, width 200, avail 100 gives 5; with minFrac 0.6 the floor of 6 wins.
		return Math.max(size * minFrac, size * avail / w);
	}

	public float widthSpaced(Face f, String s, float size, float spacing) {
		float w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += width(f, s.substring(i, i + 1), size) + spacing;
		}
		// Same trailing-gap rule as widthLs; empty string gives -spacing.
		return w - spacing;
	}

	/** vanilla font */
	public void vanilla(String s, int x, int y, int color, boolean shadow) {
		if (shadow) {
			gText(s, x + 1, y + 1, a(0x8C000000));
		}
		gText(s, x, y, a(color));
	}

	public void vanillaF(String s, float x, float y, int color, boolean shadow) {
		pPush();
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

	/**
	 * Pixel art from rows of palette characters: each run of equal characters in a row becomes one
	 * quad; characters missing from the palette are left empty.
	 */
	public void px(String[] rows, Map<Character, Integer> pal, float x, float y, int scale) {
		// E.g. scale 2, row "aab": 'a' fills x 0..4, 'b' fills 4..6; colors pass through fill, so
		// alpha applies.
		pPush();
		pTranslate(x, y);
		for (int r = 0; r < rows.length; r++) {
			String row = rows[r];
			int c = 0;
			while (c < row.length()) {
				char ch = row.charAt(c);
				int e = c + 1;
				while (e < row.length() && row.charAt(e) == ch) {
					e++;
				}
				Integer col = pal.get(ch);
				if (col != null) {
					fill(c * scale, r * scale, e * scale, (r + 1) * scale, col);
				}
				c = e;
			}
		}
		pPop();
	}

	/**
	 * Translate, rotate, translate back rotates about (cx,cy); like every push method, it needs a
	 * matching pop.
	 */
	public void pushRotate(float cx, float cy, float radians) {
		pPush();
		pTranslate(cx, cy);
		pRotate(radians);
		pTranslate(-cx, -cy);
	}

	/** anchored scale: (cx,cy) stays put while everything drawn after scales about it by (sx,sy) */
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

	public void pop() {
		// A pop without a matching push throws from ArrayDeque.pop.
		pPop();
	}

	public void push() {
		pPush();
	}

	public void translate(float x, float y) {
		pTranslate(x, y);
	}

	public void scale(float x, float y) {
		pScale(x, y);
	}

	public void rotate(float radians) {
		pRotate(radians);
	}

	public void mul(Matrix3x2f m) {
		pMul(m);
	}

	// sprites
	public void blit(class_2960 tex, int x, int y, float u, float v, int w, int h, int texW, int texH,
			int color) {
		// Region size equals draw size, so the texture region is drawn unscaled.
		blit(tex, x, y, u, v, w, h, w, h, texW, texH, color);
	}

	public void blit(class_2960 tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
		blit(tex, x, y, u, v, w, h, texW, texH, 0xFFFFFFFF);
	}

	public void blit(class_2960 tex, int x, int y, float u, float v, int w, int h,
			int rw, int rh, int texW, int texH, int color) {
		// Tint is set just for this draw and reset afterwards so later draws are untinted.
		tint(a(color));
		g.method_25293(tex, x, y, w, h, u, v, rw, rh, texW, texH);
		untint();
	}

	public void blit(class_2960 tex, int x, int y, float u, float v, int w, int h, int rw, int rh,
			int texW, int texH) {
		blit(tex, x, y, u, v, w, h, rw, rh, texW, texH, 0xFFFFFFFF);
	}

	public void sprite(class_2960 id, int x, int y, int w, int h, int color) {
		tint(a(color));
		g.method_52706(id, x, y, w, h);
		untint();
	}

	public void sprite(class_2960 id, int x, int y, int w, int h) {
		sprite(id, x, y, w, h, 0xFFFFFFFF);
	}

	// items
	public void item(class_1799 stack, int x, int y) {
		g.method_51427(stack, x, y);
	}

	/** stack count and durability bar for an item drawn via {@link #item} */
	public void itemDecorations(class_1799 stack, int x, int y) {
		g.method_51431(mc.field_1772, stack, x, y);
	}

	public void itemDecorations(class_1799 stack, int x, int y, String countText) {
		g.method_51432(mc.field_1772, stack, x, y, countText);
	}

	// widget outline
	public void outline(int x, int y, int w, int h, int color) {
		g.method_49601(x, y, w, h, a(color));
	}

	// stratums: everything drawn after this is lifted by another 300 in z
	public void nextStratum() {
		lift += 300f;
		// Recorded in lift so pops of groups opened earlier re-apply it.
		g.method_51448().method_46416(0f, 0f, 300f);
	}

	/** vanilla's background blur over what has been drawn so far */
	public void blurBackground(float partialTick) {
		mc.field_1773.method_57796(partialTick);
		mc.method_1522().method_1235(false);
	}

	// chrome glyphs - sprites drawn untinted
	private static final class_2960 GOLEM = id("profet_settings", "golem");

	public void golem(float x, float y, int scale) {
		pPush();
		pTranslate(x, y);
		// Sprite base size is 10x13 px, multiplied by scale.
		sprite(GOLEM, 0, 0, 10 * scale, 13 * scale, 0xFFFFFFFF);
		pPop();
	}

	private static final class_2960 UNDO = id("profet_settings", "undo");

	/** 16px undo sprite */
	public void undo(float x, float y) {
		pPush();
		pTranslate(x, y);
		sprite(UNDO, 0, 0, 16, 16, 0xFFFFFFFF);
		pPop();
	}

	/**
	 * Any resource image, box-filtered down to a 64x64 texture on first use and cached by resource
	 * name. A failed load is logged and the id is still returned.
	 */
	private static final Map<String, class_2960> ICONS = new HashMap<>();

	public static class_2960 icon(String resource) {
		class_2960 have = ICONS.get(resource);
		if (have != null) {
			return have;
		}
		// Every character outside a-z, 0-9 and _ becomes _, so resources differing only in those
		// characters share one id.
		class_2960 id = id("profet_settings", "icon/" + resource.replaceAll("[^a-z0-9_]", "_"));
		try (InputStream in = class_310.method_1551().method_1478().getResourceOrThrow(parse(resource))
				.method_14482(); class_1011 src = class_1011.method_4309(in)) {
			class_1011 out = new class_1011(64, 64, false);
			int sw = src.method_4307();
			int sh = src.method_4323();
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					// each output texel averages its box of source pixels, channel by channel
					int x0 = x * sw / 64, x1 = Math.max(x0 + 1, (x + 1) * sw / 64);
					int y0 = y * sh / 64, y1 = Math.max(y0 + 1, (y + 1) * sh / 64);
					long[] sum = new long[4];
					int n = 0;
					for (int yy = y0; yy < y1; yy++) {
						for (int xx = x0; xx < x1; xx++) {
							int px = src.method_4315(xx, yy);
							for (int ch = 0; ch < 4; ch++) {
								// Each byte is averaged independently, so channel order is kept
								// whatever it is.
								sum[ch] += (px >>> (8 * ch)) & 0xFF;
							}
							n++;
						}
					}
					int px = 0;
					for (int ch = 0; ch < 4; ch++) {
						// Integer division truncates the average.
						px |= (int) (sum[ch] / n) << (8 * ch);
					}
					out.method_4305(x, y, px);
				}
			}
			class_310.method_1551().method_1531().method_4616(id, new class_1043(out));
		} catch (Exception e) {
			ProfetSettings.LOG.warn("Could not load icon {}: {}", resource, e.toString());
		}
		// Cached on failure too, so a missing resource is tried only once.
		ICONS.put(resource, id);
		return id;
	}

	private static final class_2960 KEYCAP = id("profet_settings", "keycap");

	/** keycap sprite sized to its label (label width + 14); returns the cap width */
	public int keycap(String label, int x, int y, float size, boolean pressed) {
		// 7px padding on each side of the label.
		int w = (int) Math.ceil(width(Face.FIVE_B, label, size)) + 14;
		// a pressed cap sits one px lower and one px shorter
		int dy = pressed ? 1 : 0;
		sprite(KEYCAP, x, y + dy, w, 16 - dy, 0xFFFFFFFF);
		// vertically centered in the cap's face
		text(Face.FIVE_B, label, x + 7,
				y + dy + (13 - dy - size * 1.2f) / 2f + 0.316f * size + 0.5f, size,
				Skin.rgb(0x1C1A19), false);
		return w;
	}

	/** binding indicator centered on cx - a keycap with the key's name, or a mouse glyph for the
	 *  left, right and middle mouse buttons */
	public void binding(class_304 mapping, float cx, int y, float size, boolean pressed) {
		String mouse = switch (mapping.method_1428()) {
			case "key.mouse.left" -> "mouse_left";
			case "key.mouse.right" -> "mouse_right";
			case "key.mouse.middle" -> "mouse_wheel";
			default -> null;
		};
		if (mouse != null) {
			// pressed nudges down like the keycap
			sprite(Gfx.id("profet_settings", mouse), Math.round(cx - 8f), y + (pressed ? 1 : 0), 16, 16,
					0xFFFFFFFF);
			return;
		}
		String label = mapping.method_16007().getString().toUpperCase(Locale.ROOT);
		// Uses the same width formula as keycap so the cap is centered on cx.
		keycap(label, Math.round(cx - (int) (Math.ceil(width(Face.FIVE_B, label, size)) + 14) / 2f), y, size,
				pressed);
	}

	/** one icon (see {@link #icon}) drawn at size x size */
	public void tile(String resource, int x, int y, int size) {
		blit(icon(resource), x, y, 0f, 0f, size, size, 64, 64, 64, 64, 0xFFFFFFFF);
	}

	public static void click() {
		class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1f));
	}

	// scissor - the rect is taken through the current transform into screen space, rounded outward
	// so rotated content is never cut
	public void clip(int x, int y, int w, int h) {
		Vector2f topLeft = cur.transformPosition(x, y, new Vector2f());
		Vector2f bottomRight = cur.transformPosition(x + w, y + h, new Vector2f());
		Vector2f topRight = cur.transformPosition(x + w, y, new Vector2f());
		Vector2f bottomLeft = cur.transformPosition(x, y + h, new Vector2f());
		g.method_44379((int) Math.floor(Math.min(Math.min(topLeft.x, bottomRight.x), Math.min(topRight.x, bottomLeft.x))),
				(int) Math.floor(Math.min(Math.min(topLeft.y, bottomRight.y), Math.min(topRight.y, bottomLeft.y))),
				(int) Math.ceil(Math.max(Math.max(topLeft.x, bottomRight.x), Math.max(topRight.x, bottomLeft.x))),
				(int) Math.ceil(Math.max(Math.max(topLeft.y, bottomRight.y), Math.max(topRight.y, bottomLeft.y))));
	}

	public void unclip() {
		// Pairs with clip; each clip needs one unclip.
		g.method_44380();
	}
}
