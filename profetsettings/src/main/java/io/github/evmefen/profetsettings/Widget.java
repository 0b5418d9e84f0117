package io.github.evmefen.profetsettings;

/** A control of the settings screen, in virtual pixels. The screen hands it the pointer and keys. */
public abstract class Widget {
	public int x, y, w, h;
	public boolean visible = true;

	public void bounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public boolean contains(int px, int py) {
		return visible && px >= x && px < x + w && py >= y && py < y + h;
	}

	protected boolean hovered(Ctx c) {
		return !c.blocked && contains(c.mx, c.my);
	}

	/** A press; true when this widget takes it. */
	public boolean mouseDown(Ctx c, int mx, int my, int button) {
		return false;
	}

	public void mouseUp(Ctx c, int mx, int my, int button) {}

	public void mouseDrag(Ctx c, int mx, int my) {}

	/** A key while focused; true when used. */
	public boolean keyEvent(Ctx c, KeyIn e) {
		return false;
	}

	/** A typed character while focused; true when used. */
	public boolean typed(Ctx c, int codepoint) {
		return false;
	}

	public boolean focusable() {
		return visible;
	}

	public abstract void render(Gfx g, Ctx c);
}
