package io.github.evmefen.profetsettings;

import java.util.function.Consumer;

/** A raised button that sinks while pressed and clicks on release; Enter or Space clicks it from the keyboard. */
public final class TactileButton extends Widget {
	public String label = "";
	/** Drawn with the origin at the button's top-left corner. */
	public Consumer<Gfx> icon;
	/** Room kept for the icon before the label. */
	public int iconPad;
	public Gfx.Face face = Gfx.Face.FIVE_B;
	public boolean accent;
	/** A light band across the face. */
	public boolean sheen;
	public Runnable onClick = () -> {};
	private boolean armed;

	/** The width that fits the label and the icon at the current size. */
	public int fitWidth(Gfx g, Ctx c) {
		return (int) Math.ceil(g.width(face, label, c.sz.fs)) + iconPad + 24;
	}

	@Override
	public boolean mouseDown(Ctx c, int mx, int my, int button) {
		armed = button == 0 && contains(mx, my);
		return armed;
	}

	@Override
	public void mouseUp(Ctx c, int mx, int my, int button) {
		if (armed && contains(mx, my)) click();
		armed = false;
	}

	@Override
	public boolean keyEvent(Ctx c, KeyIn e) {
		if (e.key() != 257 && e.key() != 335 && e.key() != 32) return false; // Enter, keypad Enter, Space
		click();
		return true;
	}

	private void click() {
		Gfx.click();
		onClick.run();
	}

	@Override
	public void render(Gfx g, Ctx c) {
		if (!visible) return;
		int dy = armed && hovered(c) ? 1 : 0;
		boolean hot = hovered(c);
		int fill = accent ? Skin.accent.face() : hot ? Skin.FACE_HL : Skin.FACE;
		g.raised(x, y + dy, w, h - dy, fill, accent ? Skin.accent.ah() : Skin.FACE_HL, accent ? Skin.accent.shade() : Skin.FACE_SH, 3 - dy);
		if (sheen) g.rect(x + 2, y + dy + 3, w - 4, 1, 0x33FFFFFF);
		float tw = g.width(face, label, c.sz.fs);
		g.text(face, label, x + (w - tw + iconPad) / 2f, y + dy + (h - 3 - c.sz.fs) / 2f, c.sz.fs, Skin.TXT, true);
		if (icon != null) {
			g.pushTranslate(x, y + dy);
			icon.accept(g);
			g.pop();
		}
	}
}
