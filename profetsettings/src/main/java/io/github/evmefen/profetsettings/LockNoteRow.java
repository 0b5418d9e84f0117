package io.github.evmefen.profetsettings;

import java.util.List;

/** A note at the top of the list saying why the settings cannot be changed. */
public final class LockNoteRow extends ListItem {
	private final String note;
	private List<String> lines = List.of();

	public LockNoteRow(String note) {
		this.note = note;
	}

	@Override
	public int measure(Gfx g, Ctx c, int w) {
		lines = Rows.wrap(g, note, w - 40, 6);
		return height = 22 + lines.size() * 10;
	}

	@Override
	public void render(Gfx g, Ctx c, int x, float y, int w) {
		int top = Math.round(y) + 6;
		g.rect(x + 10, top, w - 20, height - 10, Skin.IN_BG);
		g.rect(x + 10, top, 2, height - 10, Skin.accent.face());
		for (int i = 0; i < lines.size(); i++) g.vanilla(lines.get(i), x + 20, top + 5 + i * 10, Skin.TXT, false);
	}
}
