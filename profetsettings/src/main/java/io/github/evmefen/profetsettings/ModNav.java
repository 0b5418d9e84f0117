/*
 * Draws the mod rail and turns a left press on a row into onSelect with that row's index. Rows are
 * ITEM pixels tall and stacked from 6 pixels below the top, and indexAt, centre and render all use
 * that spacing. The owner sets mods, selected and pointerDown; the rail only reports presses.
 */
package io.github.evmefen.profetsettings;

import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

/** The rail of mods on the left: each mod's icon and name; a press selects it. A narrow rail shows the
 *  icons with the short names. */
public final class ModNav extends Widget {
	private static final int ITEM = 34;
	public List<ModDef> mods = List.of();
	public IntConsumer onSelect = i -> {};
	public int selected;
	/** The rail is being pressed. */
	public boolean pointerDown;

	private int indexAt(int my) {
		int i = (my - y - 6) / ITEM;
		// The my >= y + 6 test is needed because integer division truncates toward zero, so a
		// point a few pixels above the first row would otherwise give index 0. With y = 0, my = 50
		// gives (50 - 6) / 34 = 1.
		return my >= y + 6 && i < mods.size() ? i : -1;
	}

	/** The middle of entry i. */
	public int[] centre(Ctx c, int i) {
		return new int[] { x + w / 2, y + 6 + i * ITEM + ITEM / 2 };
	}

	@Override
	public boolean mouseDown(Ctx c, int mx, int my, int button) {
		if (button != 0 || !contains(mx, my)) return false;
		int i = indexAt(my);
		if (i < 0) return false;
		Gfx.click();
		onSelect.accept(i);
		return true;
	}

	@Override
	public boolean focusable() {
		return false;
	}

	@Override
	public void render(Gfx g, Ctx c) {
		// Below 100 pixels wide, each row shows a small icon over the short name.
		boolean narrow = w < 100;
		for (int i = 0; i < mods.size(); i++) {
			ModDef m = mods.get(i);
			int top = y + 6 + i * ITEM;
			boolean hot = !c.blocked && contains(c.mx, c.my) && indexAt(c.my) == i;
			if (i == selected) {
				g.rect(x + 4, top, w - 11, ITEM - 2, pointerDown ? Skin.FACE_SH : Skin.WIN);
				g.rect(x + 4, top, 2, ITEM - 2, Skin.accent.face());
			} else if (hot) {
				g.rect(x + 4, top, w - 11, ITEM - 2, Skin.HEAD);
			}
			if (narrow) {
				g.tile(m.icon, x + (w - 19) / 2, top + 3, 16);
				float tw = g.width(Gfx.Face.FIVE, m.shortName, 6);
				g.text(Gfx.Face.FIVE, m.shortName, x + (w - 3 - tw) / 2f, top + 22, 6, i == selected ? Skin.TXT : Skin.DESC, false);
				continue;
			}
			g.tile(m.icon, x + 10, top + 5, 22);
			String name = m.name.toUpperCase(Locale.ROOT);
			float size = g.fit(Gfx.Face.FIVE_B, name, c.sz.fs, w - 50, 0.7f);
			g.text(Gfx.Face.FIVE_B, name, x + 38, top + (ITEM - 2 - size) / 2f, size, i == selected ? Skin.TXT : Skin.DESC, false);
		}
	}
}
