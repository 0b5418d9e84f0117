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

/** Screen-space drawing on top of GuiGraphics: keeps a 2D mirror of the pose matrix, the global fade
 *  alpha, text helpers (vanilla and the proFet faces), sprites, items, keycaps and bindings. The
 *  matrix mirror is what scissor-clipping projects through, so it must stay in lockstep with
 *  {@code g.pose()} - every edit goes through the private p* methods below, which transform both
 *  together. */
public final class Gfx {
	/**
	 * Set by begin(); every drawing call needs begin() to have run first.
	 */
	public GuiGraphics g;
	public float alpha = 1f;

	/** The proFet font faces. */
	public enum Face {
		FIVE_B("profet_five_bold"),
		TEN("profet_ten"),
		FIVE("profet_five");
		final Style style;
		Face(String id) {
			style = Style.EMPTY.withFont(id("profet_settings", id));
		}
	}

	public final Minecraft mc = Minecraft.getInstance();

	/** Resets all state onto the given graphics; call once per frame. */
	public Gfx begin(GuiGraphics g) {
		this.g = g;
		alpha = 1f;
		// Stacks left unbalanced by an earlier frame are dropped, so a missing pop() cannot carry
		// matrices or lift into the next frame.
		mats.clear();
		liftAt.clear();
		cur = new Matrix3x2f();
		lift = 0f;
		return this;
	}

	/** Folds the fade alpha into a color's own alpha channel. */
	public int a(int argb) {
		// Near-full fade returns the color untouched. Otherwise only the alpha byte is scaled:
		// 0x80FFFFFF at alpha 0.5 gives 0x40FFFFFF.
		if (alpha >= 0.999f) return argb;
		int a = Math.round((argb >>> 24) * alpha);
		return (a << 24) | (argb & 0xFFFFFF);
	}

	public static ResourceLocation id(String ns, String path) {
		return ResourceLocation.fromNamespaceAndPath(ns, path);
	}

	public static ResourceLocation parse(String s) {
		return ResourceLocation.parse(s);
	}

	/**
	 * 2D copy of the pose's x/y part, used by clip() to find screen coordinates; z is not
	 * mirrored.
	 */
	private Matrix3x2f cur = new Matrix3x2f();
	private final ArrayDeque<Matrix3x2f> mats = new ArrayDeque<>();
	private final ArrayDeque<Float> liftAt = new ArrayDeque<>();
	/**
	 * Total z added by nextStratum() since begin().
	 */
	private float lift;

	private void pPush() {
		g.pose().pushPose();
		mats.push(new Matrix3x2f(cur));
		liftAt.push(lift);
	}

	private void pPop() {
		g.pose().popPose();
		cur = mats.pop();
		float at = liftAt.pop();
		// popPose() restores the z saved at push time, dropping any nextStratum() lift added
		// since; re-translating by the difference keeps it. Pushed at lift 0 and raised to 300,
		// the pop translates by 300.
		if (lift > at) g.pose().translate(0, 0, lift - at);
	}

	private void pTranslate(float x, float y) {
		g.pose().translate(x, y, 0);
		cur.translate(x, y);
	}

	private void pScale(float x, float y) {
		g.pose().scale(x, y, 1);
		cur.scale(x, y);
	}

	private void pRotate(float rad) { // pose().mulPose(Quaternionf) rotates about Z, same angle as Matrix3x2f.rotate
		g.pose().mulPose(new Quaternionf().rotateZ(rad));
		cur.rotate(rad);
	}

	private void pMul(Matrix3x2f m) {
		// Matrix4f.set takes columns: the 2D linear part fills the upper-left 2x2, m20/m21 become
		// the x/y translation, and z passes through unchanged.
		g.pose().mulPose(new Matrix4f().set(
				m.m00, m.m01, 0, 0,
				m.m10, m.m11, 0, 0,
				0, 0, 1, 0,
				m.m20, m.m21, 0, 1));
		cur.mul(m);
	}

	private void gText(Component s, int x, int y, int argb) {
		// Vanilla Font draws colors with alpha below 4 as fully opaque, so nearly faded text is
		// skipped rather than flashing in.
		if (argb >>> 24 < 4) return;
		g.drawString(mc.font, s, x, y, argb, false);
	}

	private void gText(String s, int x, int y, int argb) {
		if (argb >>> 24 < 4) return;
		g.drawString(mc.font, s, x, y, argb, false);
	}

	/**
	 * The shader color multiplies every later draw until untint(), so each tint() here is paired
	 * with untint() right after its blit. Blend is enabled so the alpha channel takes effect.
	 */
	private static void tint(int argb) {
		RenderSystem.setShaderColor(((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f,
				(argb & 0xFF) / 255f, (argb >>> 24) / 255f);
		RenderSystem.enableBlend();
	}

	private static void untint() {
		RenderSystem.setShaderColor(1, 1, 1, 1);
	}

	public void fill(int x0, int y0, int x1, int y1, int argb) {
		// Empty or inverted rectangles draw nothing, so negative widths and heights are ignored.
		if (x1 > x0 && y1 > y0) g.fill(x0, y0, x1, y1, a(argb));
	}

	public void rect(int x, int y, int w, int h, int argb) {
		fill(x, y, x + w, y + h, argb);
	}

	/** Sub-pixel geometry, rounded once at the pixel boundary. */
	public void rectF(float x, float y, float w, float h, int argb) {
		// Both edges are rounded, not the width, so adjacent rects meet without gaps: x=0.4, w=1.2
		// covers pixels 0 to 2.
		fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), argb);
	}

	public void frame(int x, int y, int w, int h, int argb) {
		// Draws one pixel outside the box; the top and bottom strips are w+2 wide to cover the
		// corners.
		fill(x - 1, y - 1, x + w + 1, y, argb);
		fill(x - 1, y + h, x + w + 1, y + h + 1, argb);
		fill(x - 1, y, x, y + h, argb);
		fill(x + w, y, x + w + 1, y + h, argb);
	}

	/** Sunken well: outline, base, top + bottom edges that carry the lighting ramp. */
	public void recessed(int x, int y, int w, int h, int outline) {
		frame(x, y, w, h, outline);
		// Order matters: the base covers the well, then the two 2px edges paint over it; with h
		// below 4 the edges overlap.
		rect(x, y, w, h, Skin.IN_BG);
		rect(x, y, w, 2, Skin.IN_TOP);
		rect(x, y + h - 2, w, 2, Skin.IN_BOT);
	}

	public void recessed(int x, int y, int w, int h) {
		recessed(x, y, w, h, Skin.BLACK);
	}

	/** 1px translucent rim along the inside of the box, without repainting its contents. */
	public void rim(int x, int y, int w, int h) {
		int hl = 0x33FFFFFF;
		rect(x, y, w, 1, hl);
		rect(x, y + h - 1, w, 1, hl);
		// Sides skip the corner rows; with h below 2 their height is not positive and fill() drops
		// them.
		rect(x, y + 1, 1, h - 2, hl);
		rect(x + w - 1, y + 1, 1, h - 2, hl);
	}

	/** Lit-up surface: outline, face, lit top edge and a shadow lip below its foot. */
	public void raised(int x, int y, int w, int h, int face, int hl, int sh, int lip) {
		frame(x, y, w, h, Skin.OL);
		rect(x, y, w, h, face);
		// The highlight is at most 2px and never taller than the box.
		rect(x, y, w, Math.min(2, h), hl);
		if (lip > 0) rect(x, y + h - lip, w, lip, sh);
	}

	private static final Map<String, Component> CACHE = new HashMap<>();

	private static Component comp(Face f, String s) {
		// Text is uppercased before caching and drawing, so width() measures exactly what text()
		// draws. The face ordinal in the key gives the same string in two faces two entries.
		s = s.toUpperCase(Locale.ROOT);
		String key = f.ordinal() + s;
		Component c = CACHE.get(key);
		if (c == null) {
			// The whole cache is dropped past 2000 entries, bounding memory when many distinct
			// strings pass through.
			if (CACHE.size() > 2000) CACHE.clear();
			c = Component.literal(s).withStyle(f.style);
			CACHE.put(key, c);
		}
		return c;
	}

	public float width(Face f, String s, float size) {
		// Sizes are relative to 10: size 5 gives half the measured width.
		return mc.font.getSplitter().stringWidth(comp(f, s)) * size / 10f;
	}

	public void text(Face f, String s, float x, float y, float size, int argb, boolean shadow) {
		if (s.isEmpty()) return;
		Component c = comp(f, s);
		// The shadow is offset 1px before scaling, so it stays 1px at any size, and is drawn first
		// so it sits under the text.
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
		gText(c, 0, 0, a(argb));
		pPop();
	}

	public void textLs(Face f, String s, float x, float y, float size, int argb, boolean shadow, float em) {
		// Tracking is em times size: em 0.1 at size 10 adds 1px after each letter.
		float sp = em * size;
		float cx = x;
		for (int i = 0; i < s.length(); i++) {
			String ch = s.substring(i, i + 1);
			text(f, ch, cx, y, size, argb, shadow);
			cx += width(f, ch, size) + sp; // per-letter tracking, in ems of the size
		}
	}

	public float widthLs(Face f, String s, float size, float em) {
		float w = 0;
		for (int i = 0; i < s.length(); i++) w += width(f, s.substring(i, i + 1), size) + em * size;
		return w - em * size;
	}

	public void textSpaced(Face f, String s, float x, float y, float size, int argb, float spacing) {
		float cx = x;
		for (int i = 0; i < s.length(); i++) {
			String ch = s.substring(i, i + 1);
			text(f, ch, cx, y, size, argb, false);
			cx += width(f, ch, size) + spacing;
		}
	}

	/** Largest size <= size whose string fits avail px, floored at minFrac of size.
	 *  Assumes the string's width scales linearly with size. */
	public float fit(Face f, String s, float size, float avail, float minFrac) {
		float w = width(f, s, size);
		// Zero width returns size unchanged and avoids dividing by zero. Width 120 at size 10 with
		// avail 90 gives 7.5, raised to 8 when minFrac is 0.8.
		if (w <= avail || w <= 0) return size;
		return Math.max(size * minFrac, size * avail / w);
	}

	public float widthSpaced(Face f, String s, float size, float spacing) {
		float w = 0;
		for (int i = 0; i < s.length(); i++) w += width(f, s.substring(i, i + 1), size) + spacing;
		// The spacing after the last letter is removed, matching what textSpaced() draws.
		return w - spacing;
	}

	/** Vanilla minecraft font, at the game's native 1px scale. */
	public void vanilla(String s, int x, int y, int argb, boolean shadow) {
		if (shadow) gText(s, x + 1, y + 1, a(0x8C000000));
		gText(s, x, y, a(argb));
	}

	public void vanillaF(String s, float x, float y, int argb, boolean shadow) {
		pPush();
		pTranslate(x, y);
		vanilla(s, 0, 0, argb, shadow);
		pPop();
	}

	public int vanillaWidth(String s) {
		return mc.font.width(s);
	}

	public Font font() {
		return mc.font;
	}

	/** Pixel art: each row is a line of palette keys; runs of one key become a single fill, and keys
	 *  missing from the palette stay transparent. */
	public void px(String[] rows, Map<Character, Integer> pal, float x, float y, int scale) {
		pPush();
		pTranslate(x, y);
		for (int r = 0; r < rows.length; r++) {
			String row = rows[r];
			int e;
			for (int c = 0; c < row.length(); c = e) {
				char ch = row.charAt(c);
				// Empty body: advances e to the end of the run of the same key.
				for (e = c + 1; e < row.length() && row.charAt(e) == ch; e++) {
				}
				Integer col = pal.get(ch);
				// A run from c to e becomes one fill: "aab" at scale 2 fills x 0..4 for 'a' and
				// 4..6 for 'b'.
				if (col != null) fill(c * scale, r * scale, e * scale, (r + 1) * scale, col);
			}
		}
		pPop();
	}

	/**
	 * Rotation, scale and translation about a point, each pushing a new pose.
	 */
	public void pushRotate(float cx, float cy, float rad) {
		// The caller must pop() once to undo each of these.
		pPush();
		pTranslate(cx, cy);
		pRotate(rad);
		pTranslate(-cx, -cy);
	}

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

	public void rotate(float rad) {
		pRotate(rad);
	}

	public void mul(Matrix3x2f m) {
		pMul(m);
	}

	/** Blit with a tint, region the same size as drawn */
	public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h,
	                 int texW, int texH, int argb) {
		// Region size equals drawn size, so nothing is stretched.
		blit(tex, x, y, u, v, w, h, w, h, texW, texH, argb);
	}

	public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h,
	                 int texW, int texH) {
		blit(tex, x, y, u, v, w, h, texW, texH, -1);
	}

	/** Blit with the region*/
	public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h,
	                 int rw, int rh, int texW, int texH, int argb) {
		// argb -1 is opaque white, leaving texture colors as they are apart from the fade.
		tint(a(argb));
		// The rw by rh texels starting at (u, v) are stretched over w by h pixels.
		g.blit(tex, x, y, w, h, u, v, rw, rh, texW, texH);
		untint();
	}

	public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h,
	                 int rw, int rh, int texW, int texH) {
		blit(tex, x, y, u, v, w, h, rw, rh, texW, texH, -1);
	}

	public void sprite(ResourceLocation id, int x, int y, int w, int h, int argb) {
		tint(a(argb));
		g.blitSprite(id, x, y, w, h);
		untint();
	}

	public void sprite(ResourceLocation id, int x, int y, int w, int h) {
		sprite(id, x, y, w, h, -1);
	}

	public void item(ItemStack s, int x, int y) {
		g.renderItem(s, x, y);
	}

	public void itemDecorations(ItemStack s, int x, int y) {
		g.renderItemDecorations(mc.font, s, x, y);
	}

	public void itemDecorations(ItemStack s, int x, int y, String countText) {
		g.renderItemDecorations(mc.font, s, x, y, countText);
	}

	public void outline(int x, int y, int w, int h, int argb) {
		g.renderOutline(x, y, w, h, a(argb));
	}

	/** Raises all later drawing by 300 on z; the lift is reapplied after each pop. */
	public void nextStratum() {
		lift += 300f;
		g.pose().translate(0, 0, 300);
	}

	public void blurBackground(float partialTick) {
		mc.gameRenderer.processBlurEffect(partialTick);
		// Rebinds the main target after the blur pass so later GUI drawing lands on it.
		mc.getMainRenderTarget().bindWrite(false);
	}

	private static final ResourceLocation GOLEM = id("profet_settings", "golem");

	public void golem(float cx, float cy, int scale) {
		pPush();
		pTranslate(cx, cy);
		sprite(GOLEM, 0, 0, 10 * scale, 13 * scale, -1);
		pPop();
	}

	private static final ResourceLocation UNDO = id("profet_settings", "undo");

	public void undo(float cx, float cy) {
		pPush();
		pTranslate(cx, cy);
		sprite(UNDO, 0, 0, 16, 16, -1);
		pPop();
	}

	private static final Map<String, ResourceLocation> ICONS = new HashMap<>();

	/** Box-downscales an icon resource to 64px and registers it as a dynamic texture. Cached,
	 *  in-memory only. */
	public static ResourceLocation icon(String icon) {
		ResourceLocation have = ICONS.get(icon);
		if (have != null) return have;
		final int OUT = 64;
		// Characters other than a-z, 0-9 and _ become _: "minecraft:textures/a.png" maps to
		// icon/minecraft_textures_a_png.
		ResourceLocation id = id("profet_settings", "icon/" + icon.replaceAll("[^a-z0-9_]", "_"));
		try (InputStream in = Minecraft.getInstance().getResourceManager()
				.getResourceOrThrow(parse(icon)).open();
				 NativeImage src = NativeImage.read(in)) {
			NativeImage out = new NativeImage(OUT, OUT, false);
			int sw = src.getWidth(), sh = src.getHeight();
			for (int y = 0; y < OUT; y++) for (int x = 0; x < OUT; x++) {
				// Each output pixel averages the source box [x*sw/64, (x+1)*sw/64), widened to at
				// least one pixel: a 128px source averages 2x2 boxes, a 16px one repeats each
				// pixel over a 4x4 block.
				int x0 = x * sw / OUT, x1 = Math.max(x0 + 1, (x + 1) * sw / OUT);
				int y0 = y * sh / OUT, y1 = Math.max(y0 + 1, (y + 1) * sh / OUT);
				long[] sum = new long[4];
				int n = 0;
				for (int yy = y0; yy < y1; yy++) for (int xx = x0; xx < x1; xx++, n++) {
					int p = src.getPixelRGBA(xx, yy);
					// Each byte channel is averaged on its own, without weighting color by alpha.
					for (int c = 0; c < 4; c++) sum[c] += (p >>> (c * 8)) & 0xFF;
				}
				int p = 0;
				for (int c = 0; c < 4; c++) p |= (int) (sum[c] / n) << (c * 8);
				out.setPixelRGBA(x, y, p);
			}
			Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(out));
		} catch (Exception e) {
			ProfetSettings.LOG.warn("Could not load icon {}: {}", icon, e.toString());
		}
		ICONS.put(icon, id); // cached on failure too, so a missing icon isn't retried every frame
		return id;
	}


	private static final ResourceLocation KEYCAP = id("profet_settings", "keycap");

	/** A key-cap: sprite with the bold label inside. y is the resting top; on press the cap sinks
	 *  by one pixel. Returns the cap's width. */
	public int keycap(String label, int x, int y, float size, boolean pressed) {
		// Label width plus 7px padding on each side; the label starts at x + 7.
		int w = (int) Math.ceil(width(Face.FIVE_B, label, size)) + 14;
		int dy = pressed ? 1 : 0;
		// The cap moves down 1px and loses 1px of height, so its bottom edge stays put.
		sprite(KEYCAP, x, y + dy, w, 16 - dy, -1);
		int inset = 13 - dy; // vertically center for (f5b) numbers
		text(Face.FIVE_B, label, x + 7, y + dy + (inset - size * 1.2f) / 2f + 0.316f * size + 0.5f, size, Skin.rgb(0x1C1A19), false);
		return w;
	}

	public void binding(KeyMapping binding, float cx, int y, float size, boolean pressed) {
		String mouse = switch (binding.saveString()) {
			case "key.mouse.left" -> "mouse_left";
			case "key.mouse.right" -> "mouse_right";
			case "key.mouse.middle" -> "mouse_wheel";
			default -> null; // everything else gets a key-cap
		};
		if (mouse != null) {
			// Mouse sprites are 16x16, centered on cx.
			sprite(id("profet_settings", mouse), Math.round(cx - 8f), y + (pressed ? 1 : 0), 16, 16, -1);
			return;
		}
		String label = binding.getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT);
		// Repeats keycap()'s width formula so the cap centers on cx; the two must change together.
		keycap(label, Math.round(cx - ((int) Math.ceil(width(Face.FIVE_B, label, size)) + 14) / 2f), y, size, pressed);
	}

	public void tile(String icon, int x, int y, int size) {
		ResourceLocation tex = icon(icon);
		// icon() always registers a 64x64 texture; the whole of it is stretched to size.
		blit(tex, x, y, 0, 0, size, size, 64, 64, 64, 64, -1);
	}

	public static void click() {
		Minecraft.getInstance().getSoundManager().play(
				SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
	}

	public void clip(int x, int y, int w, int h) {
		Vector2f p0 = cur.transformPosition(x, y, new Vector2f());
		Vector2f p1 = cur.transformPosition(x + w, y + h, new Vector2f());
		Vector2f p2 = cur.transformPosition(x + w, y, new Vector2f());
		Vector2f p3 = cur.transformPosition(x, y + h, new Vector2f());
		// Projecting all four corners and taking min/max gives a screen box even under flips, and the
		// bounding box under rotation; floor and ceil make it cover partial pixels.
		g.enableScissor((int) Math.floor(Math.min(Math.min(p0.x, p1.x), Math.min(p2.x, p3.x))),
			(int) Math.floor(Math.min(Math.min(p0.y, p1.y), Math.min(p2.y, p3.y))),
			(int) Math.ceil(Math.max(Math.max(p0.x, p1.x), Math.max(p2.x, p3.x))),
			(int) Math.ceil(Math.max(Math.max(p0.y, p1.y), Math.max(p2.y, p3.y))));
	}

	public void unclip() {
		// Each clip() needs one unclip().
		g.disableScissor();
	}
}
