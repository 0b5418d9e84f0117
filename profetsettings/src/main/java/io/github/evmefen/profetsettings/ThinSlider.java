package io.github.evmefen.profetsettings;

import java.util.function.IntConsumer;

/** A thin track with a knob; the track is inset 5 px at each end. Pressing or dragging moves the knob, the
 *  value is committed on release; arrow keys step it (Shift: ten steps). */
public final class ThinSlider extends Widget {
	public int min, max, value;
	public boolean locked;
	public IntConsumer onChange = v -> {};
	private boolean dragging;

	public boolean dragging() {
		return dragging;
	}

	private int at(int mx) {
		float f = (mx - (x + 5)) / (float) Math.max(1, w - 10);
		return Math.max(min, Math.min(max, min + Math.round(f * (max - min))));
	}

	@Override
	public boolean mouseDown(Ctx c, int mx, int my, int button) {
		if (button != 0 || !contains(mx, my)) return false;
		if (!locked) {
			dragging = true;
			value = at(mx);
		}
		return true;
	}

	@Override
	public void mouseDrag(Ctx c, int mx, int my) {
		if (dragging) value = at(mx);
	}

	@Override
	public void mouseUp(Ctx c, int mx, int my, int button) {
		if (!dragging) return;
		dragging = false;
		value = at(mx);
		onChange.accept(value);
	}

	@Override
	public boolean keyEvent(Ctx c, KeyIn e) {
		int d = e.key() == 262 ? 1 : e.key() == 263 ? -1 : 0; // Right, Left
		if (d == 0) return false;
		if (!locked) {
			value = Math.max(min, Math.min(max, value + d * (e.hasShiftDown() ? 10 : 1)));
			onChange.accept(value);
		}
		return true;
	}

	@Override
	public void render(Gfx g, Ctx c) {
		int ty = y + h / 2 - 1;
		g.recessed(x + 5, ty, w - 10, 3);
		float f = max == min ? 0 : (value - min) / (float) (max - min);
		int kx = Math.round(x + 5 + f * (w - 10));
		if (!locked) g.rect(x + 5, ty, kx - x - 5, 3, Skin.accent.face());
		g.raised(kx - 3, y + h / 2 - 5, 6, 10, locked ? Skin.FACE_SH : Skin.FACE_HL, Skin.WHITE, Skin.FACE_SH, 2);
	}
}
