/*
 * Builds one button for each of the mod's presets and lays them out left to right, wrapping when a
 * line is full. measure must run before render, because render places each button at the offsets
 * that measure stored. Clicks reach onPick only while the mod has no locked note.
 */
package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.resources.language.I18n;

/** "Quick setup": a button for each of the mod's presets, flowing onto as many lines as the width needs. */
public final class PresetRow extends ListItem {
	private final ModDef mod;
	private final List<TactileButton> buttons = new ArrayList<>();
	private int[] rx = new int[0], ry = new int[0], bw = new int[0];
	public Consumer<ModDef.Preset> onPick = p -> {};

	public PresetRow(ModDef mod) {
		this.mod = mod;
		for (ModDef.Preset p : mod.presets) {
			TactileButton b = new TactileButton();
			b.label = p.name();
			b.onClick = () -> {
				if (mod.lockedNote() == null) onPick.accept(p);
			};
			buttons.add(b);
		}
	}

	public Widget button(int i) {
		return buttons.get(i);
	}

	/** The preset under the pointer (when live), or the one focused from the keyboard; else null. */
	public ModDef.Preset picked(Ctx c, Widget focus, boolean live) {
		for (int i = 0; i < buttons.size(); i++) {
			TactileButton b = buttons.get(i);
			// && binds tighter than ||, so the pointer test needs live and no blocking, while the
			// focus test needs only keyboard navigation.
			if (live && !c.blocked && b.contains(c.mx, c.my) || c.keyNav && focus == b) return mod.presets.get(i);
		}
		return null;
	}

	@Override
	public int measure(Gfx g, Ctx c, int w) {
		rx = new int[buttons.size()];
		ry = new int[buttons.size()];
		bw = new int[buttons.size()];
		int cx = 10, cy = 22;
		for (int i = 0; i < buttons.size(); i++) {
			bw[i] = buttons.get(i).fitWidth(g, c);
			// The cx > 10 test keeps a button wider than the line at the start of its line, rather
			// than leaving an empty line before it.
			if (cx > 10 && cx + bw[i] > w - 10) {
				cx = 10;
				cy += c.sz.bh + 6;
			}
			rx[i] = cx;
			ry[i] = cy;
			cx += bw[i] + 6;
		}
		// Widths of 80, 80 and 80 at w = 200 and bh = 20 put the third button on a second line at
		// cy = 48, so the height is 76.
		return height = buttons.isEmpty() ? 0 : cy + c.sz.bh + 8;
	}

	@Override
	public void render(Gfx g, Ctx c, int x, float y, int w) {
		if (buttons.isEmpty()) return;
		float prev = g.alpha;
		g.alpha = prev * entered(c);
		g.textLs(Gfx.Face.FIVE_B, I18n.get("profet_settings.ui.presets"), x + 10, y + 8, c.sz.fs, Skin.accent.ah(), false, 0.08f);
		for (int i = 0; i < buttons.size(); i++) {
			TactileButton b = buttons.get(i);
			b.bounds(x + rx[i], Math.round(y) + ry[i], bw[i], c.sz.bh);
			b.render(g, c);
		}
		g.alpha = prev;
	}

	@Override
	public List<Widget> widgets() {
		return new ArrayList<>(buttons);
	}
}
