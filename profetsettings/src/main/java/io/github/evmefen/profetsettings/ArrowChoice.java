/*
 * A left/right option picker. mouseDown records which arrow strip a press began on, and mouseUp
 * steps only if the release is still inside the widget; the keys step the same way. step() wraps
 * index through options with floorMod, plays a click and passes the new index to onChange. It does
 * nothing while locked or when there are no options.
 */
package io.github.evmefen.profetsettings;

import java.util.function.IntConsumer;

/** The current option between two arrows; each arrow steps through the options, wrapping around. */
public final class ArrowChoice extends Widget {
	private static final int ARROW = 16;
	public String[] options = new String[0];
	public int index;
	public boolean locked;
	public IntConsumer onChange = i -> {};
	private int pressedSide;

	public int[] leftCentre() {
		return new int[] { x + ARROW / 2, y + h / 2 };
	}

	public int[] rightCentre() {
		return new int[] { x + w - ARROW / 2, y + h / 2 };
	}

	private void step(int d) {
		if (locked || options.length == 0) return;
		// floorMod keeps the result in range for negative steps: index 0 with 3 options and d = -1
		// gives 2.
		index = Math.floorMod(index + d, options.length);
		Gfx.click();
		onChange.accept(index);
	}

	@Override
	public boolean mouseDown(Ctx c, int mx, int my, int button) {
		if (button != 0 || !contains(mx, my)) return false;
		// -1 for the left 16px strip, 1 for the right one and 0 for the label between them. A
		// press on the label is still taken but steps nothing.
		pressedSide = mx < x + ARROW ? -1 : mx >= x + w - ARROW ? 1 : 0;
		return true;
	}

	@Override
	public void mouseUp(Ctx c, int mx, int my, int button) {
		if (pressedSide != 0 && contains(mx, my)) step(pressedSide);
		pressedSide = 0;
	}

	@Override
	public boolean keyEvent(Ctx c, KeyIn e) {
		if (e.key() == 263) step(-1); // Left
		else if (e.key() == 262 || e.key() == 257 || e.key() == 32) step(1); // Right, Enter, Space
		else return false;
		return true;
	}

	@Override
	public void render(Gfx g, Ctx c) {
		g.recessed(x, y, w, h);
		int col = locked ? Skin.DESC : Skin.TXT;
		g.text(Gfx.Face.FIVE_B, "<", x + 5, y + (h - c.sz.fs) / 2f, c.sz.fs, col, false);
		g.text(Gfx.Face.FIVE_B, ">", x + w - 11, y + (h - c.sz.fs) / 2f, c.sz.fs, col, false);
		// index is public and may be out of range, so it is clamped for drawing only: 5 with 3
		// options shows the last option.
		String s = options.length == 0 ? "" : options[Math.max(0, Math.min(options.length - 1, index))];
		// The label shrinks to fit the space between the arrows, but never below 70% of the font
		// size.
		float size = g.fit(Gfx.Face.FIVE_B, s, c.sz.fs, w - 2 * ARROW - 4, 0.7f);
		g.text(Gfx.Face.FIVE_B, s, x + (w - g.width(Gfx.Face.FIVE_B, s, size)) / 2f, y + (h - size) / 2f, size, col, false);
	}
}
