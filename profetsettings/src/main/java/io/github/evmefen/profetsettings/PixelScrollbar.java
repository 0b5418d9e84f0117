/*
 * Maps between a scroll offset and a thumb position on the track. The owner feeds in contentH,
 * viewH and scroll and gets new offsets through onScroll. The bar draws and reacts only when the
 * content is taller than the view.
 */
package io.github.evmefen.profetsettings;

import java.util.function.Consumer;

/** The list's scrollbar: a thumb sized to the visible share; dragging it or pressing the track scrolls. */
public final class PixelScrollbar extends Widget {
	public Consumer<Float> onScroll = s -> {};
	public float contentH, viewH, scroll;
	private int grab = -1;

	private int thumbH() {
		// The thumb keeps the view's share of the track, at least 16 px: h = 200, viewH = 100 and
		// contentH = 400 give 50.
		return Math.max(16, Math.round(h * viewH / Math.max(1, contentH)));
	}

	private int thumbY() {
		float range = Math.max(1, contentH - viewH);
		return y + Math.round((h - thumbH()) * scroll / range);
	}

	private boolean scrolls() {
		return contentH > viewH;
	}

	@Override
	public boolean mouseDown(Ctx c, int mx, int my, int button) {
		if (button != 0 || !scrolls() || !contains(mx, my)) return false;
		int ty = thumbY();
		// grab is the pointer's offset inside the thumb, so a drag keeps that point under the
		// pointer; a press on the track centres the thumb on the pointer instead.
		grab = my >= ty && my < ty + thumbH() ? my - ty : thumbH() / 2;
		mouseDrag(c, mx, my);
		return true;
	}

	@Override
	public void mouseDrag(Ctx c, int mx, int my) {
		if (grab < 0) return;
		float f = (my - grab - y) / (float) Math.max(1, h - thumbH());
		onScroll.accept(Math.max(0, Math.min(1, f)) * (contentH - viewH));
	}

	@Override
	public void mouseUp(Ctx c, int mx, int my, int button) {
		grab = -1;
	}

	@Override
	public boolean focusable() {
		return false;
	}

	@Override
	public void render(Gfx g, Ctx c) {
		if (!scrolls()) return;
		g.rect(x + 4, y + 2, 4, h - 4, Skin.IN_BG);
		g.raised(x + 3, thumbY() + 1, 6, thumbH() - 2, grab >= 0 || hovered(c) ? Skin.FACE_HL : Skin.FACE, Skin.FACE_HL, Skin.FACE_SH, 1);
	}
}
