/*
 * Draws a group's name in accent letters above a one-pixel rule, in a row that is always 26 pixels
 * tall whatever the width.
 */
package io.github.evmefen.profetsettings;

/** A group's name above its rows. */
public final class GroupHeader extends ListItem {
	private final String name;

	public GroupHeader(String name) {
		this.name = name;
	}

	@Override
	public int measure(Gfx g, Ctx c, int w) {
		return height = 26;
	}

	@Override
	public void render(Gfx g, Ctx c, int x, float y, int w) {
		g.textLs(Gfx.Face.FIVE_B, name, x + 10, y + 12, c.sz.fs, Skin.accent.ah(), false, 0.08f);
		g.rect(x + 10, Math.round(y + height - 3), w - 20, 1, Skin.LEFT_EDGE);
	}
}
