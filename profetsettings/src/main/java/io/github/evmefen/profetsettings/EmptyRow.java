/*
 * A placeholder row: measure() wraps the description to at most four lines and sets the height,
 * and render() centres the title and those lines.
 */
package io.github.evmefen.profetsettings;

import java.util.List;

/** Stands in for an empty list: a title and what to do about it. */
public final class EmptyRow extends Row {
	private final String title, desc;
	private List<String> lines = List.of();

	public EmptyRow(String title, String desc) {
		this.title = title;
		this.desc = desc;
	}

	@Override
	public int measure(Gfx g, Ctx c, int w) {
		// render() uses the lines from the last measure(), so nothing below the title is drawn
		// until measure() has run.
		lines = Rows.wrap(g, desc, w - 40, 4);
		// 20px above the title, then room for the title and a gap: one wrapped line gives 56, four
		// give 86.
		return height = 46 + lines.size() * 10;
	}

	@Override
	public void render(Gfx g, Ctx c, int x, float y, int w) {
		float tw = g.width(Gfx.Face.FIVE_B, title, c.sz.fs);
		g.text(Gfx.Face.FIVE_B, title, x + (w - tw) / 2f, y + 20, c.sz.fs, Skin.TXT, true);
		for (int i = 0; i < lines.size(); i++)
			g.vanilla(lines.get(i), x + (w - g.vanillaWidth(lines.get(i))) / 2, Math.round(y) + 36 + i * 10, Skin.DESC, false);
	}
}
