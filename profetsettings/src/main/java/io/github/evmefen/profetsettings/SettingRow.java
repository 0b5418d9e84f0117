/*
 * Shows one setting as a list row and sends its control's input back to the setting. The
 * constructor picks a control by the setting's kind and wires it to edit, which writes through
 * Setting.set unless the mod's lockedNote is non-null, then resyncs and runs onValue. sync copies
 * the stored value into the control and the reset arrow and stamps changedAt when the value moved;
 * render tints a slider's value text for 300 ms after that. measure wraps the description and sets
 * the height render draws against; until it runs, no description lines are drawn.
 */
package io.github.evmefen.profetsettings;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A setting: its label and description, its control (a switch, an arrow choice or a slider) and a reset
 *  arrow while it differs from its default. While the mod is locked the controls change nothing. */
public final class SettingRow extends Row {
	public final Setting setting;
	private final ModDef mod;
	public Runnable onValue = () -> {};
	public ProfetSettingsScreen screen;
	private final Widget control;
	private final TactileButton reset = new TactileButton();
	private List<String> lines = List.of();
	/**
	 * The last value sync read; null until the first sync, so that first read never counts as a
	 * change.
	 */
	private Object shown;
	/**
	 * Both start far in the past, so no flash or change tint shows until one is set.
	 */
	private double flashAt = -1e9, changedAt = -1e9;

	public SettingRow(ModDef mod, Setting setting) {
		this.mod = mod;
		this.setting = setting;
		control = switch (setting.kind) {
			case BOOL -> {
				TactileButton t = new TactileButton();
				t.onClick = () -> edit(!setting.getBool());
				yield t;
			}
			case CHOICE -> {
				ArrowChoice a = new ArrowChoice();
				a.options = setting.options;
				a.onChange = this::edit;
				yield a;
			}
			case RANGE -> {
				ThinSlider t = new ThinSlider();
				t.min = setting.min;
				t.max = setting.max;
				t.onChange = this::edit;
				yield t;
			}
		};
		reset.icon = g -> g.undo(1, 1);
		// Reset goes through edit as well, so it also changes nothing while the mod is locked.
		reset.onClick = () -> edit(setting.def);
		sync(Motion.now());
	}

	private boolean locked() {
		return mod.lockedNote() != null;
	}

	private void edit(Object value) {
		if (!locked()) setting.set(value);
		// The resync runs even when the write was skipped, so the control shows the stored value
		// again.
		sync(Motion.now());
		onValue.run();
	}

	public Widget controlWidget() {
		return control;
	}

	public Widget resetWidget() {
		return reset;
	}

	/** Flashes the row, starting delay ms after now. */
	public void flash(double now, double delay) {
		flashAt = now + delay;
	}

	/** Shows the setting's current value; a new value lights up from now. */
	public void sync(double now) {
		Object v = setting.get.get();
		// A value that differs from the last one shown, whether changed by this row or elsewhere,
		// starts the change tint.
		if (shown != null && !shown.equals(v)) changedAt = now;
		shown = v;
		boolean locked = locked();
		if (control instanceof TactileButton t) {
			t.label = setting.text();
			t.accent = setting.getBool();
		} else if (control instanceof ArrowChoice a) {
			a.index = setting.getInt();
			a.locked = locked;
		} else if (control instanceof ThinSlider t && !t.dragging()) {
			t.value = setting.getInt();
			t.locked = locked;
		}
		reset.visible = setting.changed() && !locked;
	}

	private int controlW() {
		return setting.kind == Setting.Kind.BOOL ? 50 : 120;
	}

	@Override
	public int measure(Gfx g, Ctx c, int w) {
		// Leaves the control's width plus 54 px: w = 400 with a slider gives 400 - 120 - 54 = 226
		// px of text.
		lines = Rows.wrap(g, setting.desc, w - controlW() - 54, 4);
		// 26 px plus 10 per line, at least 34: one line gives 36, four give 66.
		return height = Math.max(34, 26 + lines.size() * 10);
	}

	@Override
	public void render(Gfx g, Ctx c, int x, float yf, int w) {
		int y = Math.round(yf);
		float prev = g.alpha;
		g.alpha = prev * entered(c);
		// Picks up values changed outside this row on every frame.
		if (!Objects.equals(shown, setting.get.get())) sync(c.now);
		float f = 1 - Motion.progress(flashAt, 450, c.now);
		// The overlay's alpha is f * 0x50 over the accent colour, and nothing draws before the
		// delay ends.
		if (c.now >= flashAt && f > 0) g.rect(x, y, w, height, (int) (f * 0x50) << 24 | Skin.accent.face() & 0xFFFFFF);
		if (focused) g.rect(x + 2, y + 4, 2, height - 8, Skin.accent.face());
		g.vanilla(setting.label, x + 10, y + 8, Skin.TXT, true);
		for (int i = 0; i < lines.size(); i++) g.vanilla(lines.get(i), x + 10, y + 20 + i * 10, Skin.DESC, false);

		int cw = controlW(), cx = x + w - 10 - cw, mid = y + height / 2;
		if (control instanceof ThinSlider t) {
			control.bounds(cx, mid - 3, cw, 14);
			String v = setting.text();
			float size = c.sz.fs * 0.9f;
			int col = c.now - changedAt < 300 ? Skin.accent.ah() : Skin.TXT;
			g.text(Gfx.Face.FIVE_B, v, cx + cw - 5 - g.width(Gfx.Face.FIVE_B, v, size), mid - 13, size, col, false);
		} else {
			control.bounds(cx, mid - 9, cw, 18);
		}
		control.render(g, c);
		// Bounds are set even while hidden; contains ignores an invisible widget.
		reset.bounds(cx - 24, mid - 9, 18, 18);
		if (reset.visible) reset.render(g, c);
		g.alpha = prev;
	}

	@Override
	public Setting setting() {
		return setting;
	}

	@Override
	public List<Widget> widgets() {
		return Arrays.asList(control, reset);
	}
}
