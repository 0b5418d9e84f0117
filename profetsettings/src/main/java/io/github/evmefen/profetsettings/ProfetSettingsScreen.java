package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * The shell: header, category rail, scrollable list, preview pane,
 * bug-report affordance, floating menu and the bug modal.
 *
 * <p>Every pixel goes through {@link Gfx}.</p>
 */
public final class ProfetSettingsScreen extends Screen {

	private final Screen parent;
	private final List<ModDef> mods;
	private int sel;

	private final Gfx gfx = new Gfx();
	private final Ctx ctx = new Ctx();

	private final ModNav nav = new ModNav();
	private final TactileButton changedBtn = new TactileButton();
	private final TactileButton menuBtn = new TactileButton();
	private final TactileButton done = new TactileButton();
	private final TactileButton cancel = new TactileButton();
	private final TactileButton bugBtn = new TactileButton();
	private final TactileButton kofiBtn = new TactileButton();
	private final TactileButton resetMod = new TactileButton();
	private final TactileButton resetAll = new TactileButton();
	private final PixelScrollbar bar = new PixelScrollbar();
	private final BugReportModal bugModal = new BugReportModal();
	private PreviewPane pane;

	private final List<ListItem> items = new ArrayList<>();

	/// Scrolling
	private float scroll, scrollTarget, contentH;
	private double lastFrame = Motion.now();

	// view state
	private boolean onlyChanged;
	/// Whether the floating reset menu is open
	private boolean menuOpen;
	/// The setting whose hover currently drives the preview pane
	private Setting focusSetting;
	/// When something was last saved
	private double savedAt = -10_000;
	private Widget pressed;
	/// The widget holding keyboard focus
	private Widget focus;

	private int lx, ly, lw, lh, listW;

	private float uiScale = 1f;

	private int vw, vh;

	private List<String> subLines = java.util.List.of();

	private int pw, headerH, bodyH, wx, wy, ww, wh, rx, rw;

	private double menuAt = -1;

	private boolean built;

	private String lockKey;
	/// Whether init has run before, so a re-init refreshes the mods
	private boolean inited;
	/// Each mod's original save callback, run when the screen is removed
	private final List<Runnable> saves = new ArrayList<>();
	/// Undo actions run on Cancel
	private final List<Runnable> restores = new ArrayList<>();
	/// Whether the row heights are up to date
	private boolean measured;
	/// Subtitle + size the header layout was last computed for
	private String subtitleKey;
	private int clicksLogged;
	/// Forced pointer position for debug hover, or null
	private int[] forcedMouse;
	/// The widget currently capturing typed characters
	private Object textOwner;

	ProfetSettingsScreen(Screen parent, java.util.List<ModDef> mods, String select) {
		super(Component.translatable("profet_settings.title"));
		this.parent = parent;
		this.mods = mods;
		// When no id matches, sel stays 0. When ids repeat, the last match wins.
		for (int i = 0; i < mods.size(); i++)
			if (mods.get(i).id.equals(select)) sel = i;

		// Wrap each mod's save callback to note the save time, and snapshot
		// state to restore on Cancel.
		for (ModDef m : mods) {
			// The unwrapped callback goes into saves, which run when the screen is removed. The
			// wrapper only adds the saved-at timestamp on each change.
			final Runnable save = m.onChange;
			saves.add(save);
			m.onChange = () -> {
				save.run();
				savedAt = Motion.now();
			};
			// Snapshots are taken before any edit, so Cancel returns every mod to its state when
			// the screen opened, not its state at the last save.
			restores.add(m.snapshot.get());
		}

		final int menuSpot = MenuButton.get();
		// Cancel also puts the menu button back at the spot it had when the screen opened.
		restores.add(() -> MenuButton.set(menuSpot)); // put the menu button back where it was

		pane = new PreviewPane(mod());
		// The selected mod's first setting, or none for a mod with no settings.
		focusSetting = mod().all().isEmpty() ? null : mod().all().get(0);

		nav.mods = mods;
		nav.onSelect = i -> {
			// Picking the mod that is already selected does nothing, so scroll and focus survive.
			if (i != sel) {
				sel = i;
				pane = new PreviewPane(mods.get(sel));
				// The next frame lays the window out again, giving the new pane its bounds.
				subtitleKey = null;
				scrollTarget = 0;
				scroll = 0;
				rebuild(true);
			}
		};
		changedBtn.onClick = () -> {
			// Toggling the filter changes the set of rows, so the scroll starts from the top.
			onlyChanged = !onlyChanged;
			scrollTarget = 0;
			scroll = 0;
			rebuild(true);
		};
		menuBtn.onClick = () -> {
			menuOpen = !menuOpen;
			menuAt = Motion.now();
		};
		// The menu button's icon is a pixel row of dots, drawn centred.
		menuBtn.icon = g -> g.px(Rows.DOTS, Rows.WHITE, (menuBtn.w - 15) / 2f, (menuBtn.h - 3) / 2f - 1, 3);

		resetMod.label = I18n.get("profet_settings.ui.resetMod");
		resetAll.label = I18n.get("profet_settings.ui.resetAll");
		resetMod.onClick = () -> {
			menuOpen = false;
			mods.get(sel).resetAll();
			syncRows(true);
		};
		resetAll.onClick = () -> {
			menuOpen = false;
			for (ModDef m : mods) m.resetAll();
			syncRows(true);
		};

		bugBtn.label = I18n.get("profet_settings.bug.button");
		bugBtn.iconPad = 16;
		bugBtn.icon = g -> {
			// Centre the icon+label as a group
			float tw = g.width(bugBtn.face, bugBtn.label, ctx.sz.fs);
			// The icon and label are centred as one group. The icon sits 18 px left of where the
			// label would start.
			float ix = (bugBtn.w - tw + bugBtn.iconPad) / 2f - 18;
			g.px(Rows.BUG, java.util.Map.of('x', Skin.accent.ah()), ix, (bugBtn.h - 3 - 14) / 2f, 2);
		};
		bugBtn.onClick = () -> {
			menuOpen = false;
			bugModal.open(mods, mod());
			focus = bugModal.initialFocus();
		};
		bugModal.requestFocus = w -> focus = w;
		kofiBtn.label = I18n.get("profet_settings.ui.kofi");
		kofiBtn.icon = g -> {
			float tw = kofiBtn.label.isEmpty() ? 0 : g.width(kofiBtn.face, kofiBtn.label, ctx.sz.fs);
			float ix = kofiBtn.label.isEmpty() ? (kofiBtn.w - 20) / 2f
					: (kofiBtn.w - tw + kofiBtn.iconPad) / 2f - 25;
			g.px(Rows.CUP, Rows.CUP_PAL, ix, (kofiBtn.h - 3 - 14) / 2f, 2);
		};
		kofiBtn.onClick = () -> {
			menuOpen = false;
			try {
				ProfetSettings.uriOpener.accept(java.net.URI.create("https://ko-fi.com/example-maker"));
			} catch (Throwable t) {
				ProfetSettings.LOG.warn("Could not open Ko-fi", t);
			}
		};
		done.label = I18n.get("profet_settings.ui.done");
		done.accent = true;
		done.sheen = true;
		done.onClick = this::onClose;
		cancel.label = I18n.get("profet_settings.ui.cancel");
		cancel.onClick = () -> {
			// Restores run before closing, so the saves that run on removal write the restored
			// values.
			for (Runnable r : restores) r.run();
			onClose();
		};
	}

	/**
	 * Swaps in a fresh definition for any mod whose groups or settings
	 * changed since the screen was opened.
	 */
	private void refreshMods() {
		for (int i = 0; i < mods.size(); i++) {
			ModDef old = mods.get(i);
			ModDef fresh = ProfetSettings.rebuild(old.id);
			// A null rebuild or an identical key list keeps the old definition and its wrapped
			// callback.
			boolean same = fresh == null || keys(fresh).equals(keys(old));
			if (same) continue;
			if (fresh == null) continue;

			Runnable save = fresh.onChange;
			fresh.onChange = () -> {
				save.run();
				savedAt = Motion.now();
			};

			mods.set(i, fresh);
			if (i == sel) {
				pane = new PreviewPane(fresh);
				pickFocus();
			}
			// Forces a full rebuild of the rows on the next frame.
			built = false;
		}
	}

	/** The fields a definition is judged by for "did the set change". */
	private static List<String> keys(ModDef m) {
		List<String> out = new ArrayList<>();
		for (ModDef.Group g : m.groups) {
			// The '#' entries mark group boundaries, so moving a setting to another group also
			// counts as a change.
			out.add("#" + g.name());
			for (Setting s : g.items()) out.add(s.key + ":" + s.kind);
		}
		return out;
	}

	/** Whether any mod here has a repository to send reports to. */
	private boolean hasBugMods() {
		for (ModDef m : mods) if (!m.issuesRepo.isEmpty()) return true;
		return false;
	}

	private ModDef mod() {
		return mods.get(sel);
	}

	@Override
	protected void init() {
		// A repeated init picks up mods whose definitions changed meanwhile.
		if (inited) refreshMods();
		inited = true;
		// The GUI scale is floored at 1 and drawing is capped at scale 2. At GUI scale 4 on a
		// 1920-wide display, uiScale is 0.5 and the 480-wide GUI becomes a 960-wide virtual
		// canvas, so layout sees the same pixel sizes as at scale 2.
		int gs = Math.max(1, (int) minecraft.getWindow().getGuiScale());
		int e = Math.min(gs, 2); // draw at most at gui scale 2
		uiScale = e / (float) gs;
		vw = Math.round(width / uiScale);
		vh = Math.round(height / uiScale);
		ctx.sz = Skin.Size.of(vw);
		relayout();
		built = false;
	}

	private String subtitle() {
		return mod().tagline + (mod().version.isEmpty() ? "" : " · v" + mod().version);
	}

	/**
	 * Lays out the window in the virtual canvas: sized by the breakpoint and
	 * centred, then split into the category rail, list and preview pane.
	 */
	private void relayout() {
		Skin.Size sz = ctx.sz;

		ww = Math.min(vw - 2 * sz.gap, sz.maxW());
		// The window is limited by the margin, the size's maximum and 88% of the canvas. With vh
		// 540 the last limit is 475.
		wh = Math.min(vh - 2 * sz.gap, Math.min(sz.maxH(), Math.round(vh * 0.88f)));
		wx = (vw - ww) / 2;
		wy = (vh - wh) / 2;

		// 44 is the footer height, the same band drawn and used for the buttons below.
		bodyH = wh - 44;

		rx = wx + sz.lw;
		// The preview pane takes the size's own width, or 210 at Medium when
		// the window is at least 700 wide; otherwise it is hidden.
		pw = sz.pw > 0 ? sz.pw : ((sz == Skin.Size.MD) && ww >= 700 ? 210 : 0);
		rw = ww - sz.lw - pw;

		headerH = 46;
		subLines = java.util.List.of();
		if (sz == Skin.Size.LG) {
			// Only the Large header shows a wrapped subtitle.
			Gfx g = this.gfx; // measuring only
			// What is left of the row after the fixed right edge is spent.
			int chgW = (int) Math.ceil(g.width(Gfx.Face.FIVE_B,
					I18n.get("profet_settings.ui.changed", 99), sz.fs)) + 20;
			// The subtitle gets what is left of the header row after the padding, the 35 px menu
			// button, the gaps and the Changed button.
			int availSub = rw - 28 - 35 - 10 - chgW - 10 - 10;
			subLines = Rows.wrap(g, subtitle(), Math.max(120, availSub), 99);
			// Each wrapped line past the first adds 10 px, so three lines give a 71 px header.
			headerH = 51 + (subLines.size() - 1) * 10;
		}
		nav.bounds(wx, wy, sz.lw, bodyH);
		pane.bounds(wx + ww - pw, wy, pw, bodyH);
		lx = rx;
		ly = wy + headerH;
		lw = rw;
		lh = bodyH - headerH;
		listW = lw - 12;
		bar.bounds(lx + lw - 12, ly, 12, lh);
		bar.onScroll = s -> scroll = scrollTarget = s;

		measured = false;
	}

	/** Lays out the header, menu and footer buttons. */
	private void layoutHeader(Gfx g) {
		Skin.Size sz = ctx.sz;
		final int cy = wy + headerH / 2;
		int right = rx + rw - 14;
		menuBtn.bounds(right - 35, cy - sz.bh / 2, 35, sz.bh);
		changedBtn.label = I18n.get("profet_settings.ui.changed", changedCount());
		changedBtn.accent = onlyChanged;
		int cw = changedBtn.fitWidth(g, ctx);
		changedBtn.bounds(menuBtn.x - 10 - cw, cy - sz.bh / 2, cw, sz.bh);
		// The reset menu floats beneath the menu button, aligned to its right edge.
		int bw = Math.max(130, Math.max(resetMod.fitWidth(g, ctx), resetAll.fitWidth(g, ctx)) + 12);
		resetMod.bounds(menuBtn.x + menuBtn.w - bw + 6, menuBtn.y + menuBtn.h + 4 + 6, bw - 12, sz.bh);
		resetAll.bounds(resetMod.x, resetMod.y + sz.bh + 6, bw - 12, sz.bh);
		int dw = Math.max(done.fitWidth(g, ctx), Math.round(sz.sw * 1.1f));
		done.bounds(wx + ww - 14 - dw, wy + wh - 44 + 8, dw, 28);
		int cw2 = Math.max(cancel.fitWidth(g, ctx), Math.round(sz.sw * 1.1f));
		cancel.bounds(done.x - 10 - cw2, done.y, cw2, 28);

		// The report button shows only when at least one mod has somewhere
		// to send reports.
		if (hasBugMods()) {
			bugBtn.visible = true;

			int savedEnd = wx + 2;

			bugBtn.label = I18n.get("profet_settings.bug.button");
			bugBtn.iconPad = 16;
			int bbw = bugBtn.fitWidth(g, ctx);
			// The short label is used when the full one would come within 10 px of Cancel.
			if (savedEnd + 10 + bbw > cancel.x - 10) {
				// Too wide: use the short label so it cannot run into Cancel.
				bugBtn.label = I18n.get("profet_settings.bug.buttonShort");
				bbw = bugBtn.fitWidth(g, ctx);
			}
			bugBtn.bounds(wx + 14, done.y, bbw, 28);
		} else {
			bugBtn.visible = false;
			// A hidden button is also parked so stale bounds cannot be clicked.
			bugBtn.bounds(-1000, -1000, 1, 1);
		}

		// Ko-fi sits to the right of the report button; when space is short it
		// drops to the bare cup icon, and hides if even that does not fit.
		int kStart = bugBtn.visible ? bugBtn.x + bugBtn.w + 8 : wx + 14;
		kofiBtn.label = I18n.get("profet_settings.ui.kofi");
		kofiBtn.iconPad = 26;
		int kw = kofiBtn.fitWidth(g, ctx);
		// The labelled button is tried first, then the 34 px icon-only form. If that still does
		// not fit, the button is hidden.
		if (kStart + kw > cancel.x - 10) {
			kofiBtn.label = "";
			kofiBtn.iconPad = 0;
			kw = 34; // icon only
		}
		kofiBtn.visible = (kStart + kw <= cancel.x - 10);
		if (kofiBtn.visible)
			kofiBtn.bounds(kStart, done.y, kw, 28);
		else
			kofiBtn.bounds(-1000, -1000, 1, 1);
	}

	private int changedCount() {
		return mod().changedCount();
	}

	private boolean visible(ModDef m, Setting s) {
		// Library settings never show in the changed-only view, even when changed.
		return !onlyChanged || (!s.library && s.changed());
	}

	private void rebuild(boolean animate) {
		items.clear();

		java.util.List<ModDef> src = java.util.List.of(mod());

		lockKey = mod().lockedNote();
		if (lockKey != null) items.add(new LockNoteRow(lockKey));

		if (!onlyChanged) {
			PresetRow pr = new PresetRow(mod());
			pr.onPick = this::pickPreset;
			items.add(pr);
		}

		for (ModDef m : src) {
			for (ModDef.Group g : m.groups) {
				java.util.List<Setting> vis = new ArrayList<>();
				for (Setting s : g.items()) if (visible(m, s)) vis.add(s);
				if (vis.isEmpty()) continue;

				items.add(new GroupHeader(g.name()));
				for (Setting s : vis) {
					SettingRow r = new SettingRow(m, s);
					r.onValue = this::afterChange;
					r.screen = this;
					items.add(r);

				}
			}
		}

		if (items.isEmpty()) {
			Row empty = new EmptyRow(I18n.get("profet_settings.ui.noChanged"),
					I18n.get("profet_settings.ui.noChanged.desc"));
			items.add(empty);
		}

		if (animate) {
			double now = Motion.now();
			int i = 0;
			for (ListItem it : items) {
				it.enterAt = now;
				// The entry stagger counts position in the list, capped at 14. Headers and notes
				// get 0 and appear at once.
				it.enterIndex = Math.min((it instanceof SettingRow || it instanceof PresetRow) ? i : 0, 14);
				i++;
			}
		}
		built = true;
		measured = false;
		pickFocus();
	}

	/** The first setting row: where the preview lands with nothing hovered. */
	private void pickFocus() {
		focusSetting = null;
		for (ListItem it : items) {
			if (it.setting() != null) {
				focusSetting = it.setting();
				break;
			}
		}
	}

	/** Measure every row and stack them. Only run when the content changes,
	 *  not on every frame of a scroll. */
	private void measure(Gfx g) {
		float top = 0;
		for (ListItem it : items) {
			it.top = top;
			top += it.measure(g, ctx, listW);

		}
		contentH = top + 10;
		measured = true;
		// If the content shrank, the target is pulled back inside the new range. With content
		// shorter than the list it becomes 0.
		scrollTarget = Math.max(0, Math.min(scrollTarget, contentH - lh));
	}

	/** Applies a preset to the open mod and flashes the changed rows in turn. */
	private void pickPreset(ModDef.Preset p) {
		java.util.List<Object> before = new ArrayList<>();
		ModDef m = mod();
		for (Setting s : m.all()) before.add(s.get.get());
		m.applyPreset(p);

		double now = Motion.now();
		int n = 0, i = 0;
		for (Setting s : m.all()) {
			// Both passes walk all() in the same order, so index i pairs each setting with its
			// value before the preset.
			if (s.get.get().equals(before.get(i++))) continue;
			// Changed rows flash 35 ms apart: the third changed row starts at 70 ms.
			flashRow(s, now, n * 35.0);
			n++;
		}
		syncRows(false);
		// A preset can change which rows count as changed, so the filtered view rebuilds.
		if (onlyChanged) rebuild(false);
	}

	/** Flash the row of one setting, for staggered feedback. */
	private void flashRow(Setting s, double now, double delay) {
		for (ListItem it : items)
			if (it instanceof SettingRow r && r.setting == s) r.flash(now, delay);
	}

	/** Pull fresh values into the rows after something else changed them. */
	private void syncRows(boolean flashChanged) {
		double now = Motion.now();
		for (ListItem it : items)
			if (it instanceof SettingRow r) r.sync(now);
		if (onlyChanged) rebuild(false);
	}

	/** A setting changed. If we're in "changed only" mode, the row may have
	 *  to leave, so the view rebuilds; otherwise nothing moves but the number. */
	private void afterChange() {
		savedAt = Motion.now();
		// In changed-only mode a row can only leave the view after an edit, never join it. The
		// rebuild runs only when some row no longer qualifies.
		if (onlyChanged)
			for (ListItem it : items)
				if (it instanceof SettingRow r && !r.setting.changed()) {
					rebuild(false);
					return;
				}
	}

	private void background(GuiGraphics graphics, float partialTick) {
		Gfx g = gfx.begin(graphics);
		g.blurBackground(partialTick);
		g.fill(0, 0, width, height, 0xA8060810); // dim the world behind
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		background(graphics, partialTick);
		double now = Motion.now();
		// Widgets hit-test in virtual coordinates; convert the GUI cursor.
		ctx.mx = (int) Math.floor(mouseX / uiScale);
		ctx.my = (int) Math.floor(mouseY / uiScale);
		if (forcedMouse != null) { ctx.mx = forcedMouse[0]; ctx.my = forcedMouse[1]; }
		ctx.now = now;
		// While the modal is open, the layers beneath ignore the pointer.
		ctx.blocked = bugModal.open;
		ctx.focus = focus;
		syncTextInput();
		Skin.Size sz = ctx.sz;
		Gfx g = gfx.begin(graphics);
		g.push();
		g.scale(uiScale, uiScale); // from here down, 1 unit = 1 virtual pixel
		// Rebuild when the mod's lock note changes.
		if (built && !java.util.Objects.equals(lockKey, mod().lockedNote())) {
			// Drop focus from a widget whose row is about to be rebuilt away.
			if (focus != null)
				for (ListItem it : items) if (it.widgets().contains(focus)) { focus = null; }
			rebuild(false);
		}
		if (!built) rebuild(true);

		// Geometry that depends on text breaks only when the text does, so it
		// is computed on a change, not every frame.
		if (subtitleKey == null || !subtitleKey.equals(subtitle() + ctx.sz)) {
			subtitleKey = subtitle() + ctx.sz;
			relayout();
		}
		layoutHeader(g);
		if (!measured) measure(g);
		nav.pointerDown = pressed == nav;

		// Smooth, frame-rate-independent scroll follow.
		double dt = Math.min(0.1, (now - lastFrame) / 1000.0);
		lastFrame = now;

		// The inner max keeps the limit at 0 when the content is shorter than the list.
		scrollTarget = Math.max(0, Math.min(scrollTarget, Math.max(0, contentH - lh)));
		scroll += (scrollTarget - scroll) * (float) Math.min(1.0, dt * 16.0);
		if (Math.abs(scrollTarget - scroll) < 0.05f) scroll = scrollTarget;

		// ---- window ----
		g.rect(wx, wy + 6, ww, wh, 0x59000000); // drop shadow.
		g.frame(wx, wy, ww, wh, Skin.BLACK);
		g.rect(wx, wy, ww, wh, Skin.WIN);

		// ---- category rail. ----
		g.rect(nav.x, nav.y, nav.w, nav.h, Skin.LEFT);
		g.rect(nav.x + nav.w - 3, nav.y, 2, nav.h, Skin.LEFT_EDGE);
		g.rect(nav.x + nav.w - 1, nav.y, 1, nav.h, Skin.BLACK);
		nav.selected = sel;
		nav.render(g, ctx);

		// ---- header ----
		g.rect(rx, wy, rw + pw, headerH, Skin.HEAD);
		g.rect(rx, wy + headerH - 2, rw + pw, 1, Skin.HEAD_EDGE);
		g.rect(rx, wy + headerH - 1, rw + pw, 1, Skin.BLACK);
		drawTitle(g);
		changedBtn.render(g, ctx);
		menuBtn.render(g, ctx);

		// ---- list (clipped). ----
		g.clip(lx, ly, lw, lh);
		Setting hovered = null;

		for (ListItem it : items) {
			float iy = ly + it.top - scroll;

			// Park the widgets of rows that have scrolled out of view.
			if (iy + it.height < ly || iy > ly + lh) {
				if (it instanceof SettingRow || it instanceof PresetRow) parkWidgets(it);
				continue;
			}
			if (it instanceof Row r)
				r.focused = it.setting() != null && it.setting() == focusSetting;

			boolean inList =
				!ctx.blocked && ctx.my >= ly && ctx.my < ly + lh && ctx.mx >= lx && ctx.mx < lx + lw;
				// Only against the row area - never the scrollbar.
			if (inList && ctx.mx < lx + listW && ctx.my >= iy && ctx.my < iy + it.height
				&& it.setting() != null)
				hovered = it.setting();
			it.render(g, ctx, lx, iy, listW);
		}
		g.unclip();

		// The keyboard focus ring, over the list; hidden while the bug modal is up.
		if (!bugModal.open) drawRing(g);

		// With nothing hovered, the preview keeps the last hovered setting instead of going back
		// to the first row.
		if (hovered != null) focusSetting = hovered;

		bar.contentH = contentH;
		bar.viewH = lh;
		bar.scroll = scroll;
		bar.render(g, ctx);

		if (pw > 0) {
			ModDef.Preset pp = null;
			for (ListItem it : items)
				if (it instanceof PresetRow pr) {
					// Ask the preset row which of its presets is picked by pointer or focus.
					pp = pr.picked(ctx,focus, !bugModal.open);
					break;
				}

			pane.focus(focusSetting, pp);
			pane.render(g, ctx);
		}

		// ---- footer ----
		g.rect(wx, wy + wh - 44, ww, 44, Skin.HEAD);
		g.rect(wx, wy + wh - 44, ww, 1, Skin.BLACK);
		g.rect(wx, wy + wh - 43, ww, 2, Skin.HEAD_EDGE);
		if (bugBtn.visible) bugBtn.render(g, ctx);
		if (kofiBtn.visible) kofiBtn.render(g, ctx);
		cancel.render(g, ctx);
		done.render(g, ctx);

		// ---- the mod menu. ----
		if (menuOpen) {
			// The menu fades in over 140 ms while sliding down 5 px into place.
			float k = Motion.progress(menuAt, 140, now);
			float e = Motion.SOFT.at(k);
			float prev = g.alpha;
			// Right-aligned under the menu button.
			int mx0 = resetMod.x - 6, my0 = menuBtn.y + menuBtn.h + 4;
			int mw = resetMod.w + 12, mh = 6 + sz.bh + 6 + sz.bh + 6;
			g.alpha = e;
			g.pushTranslate(0, -5 * (1 - e));
			g.rect(mx0, my0 + 4, mw, mh, 0x66000000); // shadow
			g.frame(mx0, my0, mw, mh, Skin.BLACK);
			g.rect(mx0, my0, mw, mh, Skin.WIN);
			g.rect(mx0, my0, mw, 2, Skin.rgb(0x4A4B4F)); // top highlight
			resetMod.render(g, ctx);
			resetAll.render(g, ctx);
			g.pop();
			g.alpha = prev;
		}

		// ---- bug report modal. ----
		// Drawn over the rest of the screen.
		if (bugModal.open) {
			// ctx.blocked was set to the modal's open state for the layers beneath. The modal
			// itself must not be blocked.
			ctx.blocked = false; // the modal's own controls must respond
			bugModal.render(g, ctx, this.vw, this.vh);
			TextBox tb = bugModal.focusedBox(focus);
			if (tb != null && tb.caretX >= 0) {
				Math.round(tb.caretX * uiScale);
				Math.round(tb.caretY * uiScale);
			}
		}

		g.pop(); // the uiScale push
	}

	/** The keyboard focus ring around the focused widget. */
	private void drawRing(Gfx g) {
		Widget f = focus;
		// Anything left of -500 is a parked widget. With the mouse in charge (keyNav false) no
		// ring is drawn.
		if (!ctx.keyNav || f == null || f.x < -500) return; // parked, or the mouse's business

		// The 4 px tolerance matches the ring's outset, so a widget flush with the list edge still
		// gets its ring.
		boolean inList = f.y >= ly - 4 && f.y + f.h <= ly + lh + 4
				&& f.x >= lx && f.x < lx + lw;

		boolean header = (f == changedBtn || f == menuBtn || f == bugBtn || f == kofiBtn
				|| f == done || f == cancel);
		if (!inList && !header) return; // a widget living in some other surface's slot

		// The ring is a 2 px outline drawn 4 px outside the widget.
		int x0 = f.x - 4, y0 = f.y - 4, x1 = f.x + f.w + 4, y1 = f.y + f.h + 4;
		g.fill(x0, y0, x1, y0 + 2, Skin.WHITE);
		g.fill(x0, y1 - 2, x1, y1, Skin.WHITE);
		g.fill(x0, y0 + 2, x0 + 2, y1 - 2, Skin.WHITE);
		g.fill(x1 - 2, y0 + 2, x1, y1 - 2, Skin.WHITE);
	}

	/** Move a row's real widgets, far off-screen, so they can't be clicked. */
	private void parkWidgets(ListItem it) {
		for (Widget w : it.widgets()) w.bounds(-1000, -1000, 1, 1);
	}

	/** The mod title, shrunk to fit before the header buttons, and under Large
	 *  its wrapped subtitle. */
	private void drawTitle(Gfx g) {
		Skin.Size sz = ctx.sz;
		String title = mod().name.toUpperCase(Locale.ROOT);

		float base = sz == Skin.Size.LG ? sz.fs + 9 : sz == Skin.Size.MD ? sz.fs + 6 : sz.fs + 5;

		int tx = rx + 14;

		int avail = changedBtn.x - 10 - tx; // the title must stop before the Changed button
		float fs = base, nat = g.widthLs(Gfx.Face.TEN, title, base, 0.02f);
		// The title shrinks in proportion to the space, down to 60% of the base size. With base
		// 20, natural width 300 and room 240, it draws at 16.
		if (nat > avail) fs = Math.max(base * 0.6f, base * avail / nat);
		if (sz == Skin.Size.LG) {
			// (base - fs) * 0.35 moves a shrunk title down so it stays visually centred in the
			// same band.
			g.textLs(Gfx.Face.TEN, title, tx, wy + 8 + 0.22f * fs + (base - fs) * 0.35f, fs, Skin.TXT, true, 0.02f);
			for (int i = 0; i < subLines.size(); i++)
				g.vanilla(subLines.get(i), tx, wy + 8 + 21 + 2 + 2 + i * 10, Skin.DESC, true);
		} else {
			float box = fs * 1.1f;
			g.textLs(Gfx.Face.TEN, title, tx, wy + (headerH - box) / 2f + 0.22f * fs, fs, Skin.TXT, true, 0.02f);
		}
	}

	/** Converts a pointer position to virtual coordinates for the event handlers. */
	private void setPointer(double x, double y) {
		ctx.mx = (int) Math.floor(x / uiScale);
		ctx.my = (int) Math.floor(y / uiScale);
		ctx.now = Motion.now();
	}

	/** The menu, footer and header buttons, front to back, for hit testing. */
	private List<Widget> hitOrder() {
		List<Widget> w = new ArrayList<>();
		if (menuOpen) { w.add(resetMod); w.add(resetAll); }
		if (bugBtn.visible) w.add(bugBtn);
		if (kofiBtn.visible) w.add(kofiBtn);
		w.add(done);
		w.add(cancel);
		w.add(menuBtn);
		w.add(changedBtn);
		return w;
	}

	@Override
	public boolean mouseClicked(double x, double y, int button) {
		return onClick(x, y, button);
	}

	private boolean onClick(double px, double py, int b) {
		setPointer(px, py);

		int mx = ctx.mx, my = ctx.my;
		ctx.blocked = false;

		// While the bug modal is open it receives every click.
		if (bugModal.open) {
			Widget hit = bugModal.mouseDown(ctx, mx, my, b);
			pressed = hit;
			// Clicks inside the modal also hide the focus ring and move focus to a focusable hit.
			ctx.keyNav = false;    // a click names its target, so the ring goes away
			focus = (hit != null && hit.focusable()) ? hit : null;
			ctx.focus = focus;
			syncTextInput();
			return true;
		}

		// Only the first 12 clicks are logged. The counter is bumped here, so the hit log below,
		// which tests <= 12, covers exactly the same clicks.
		if (clicksLogged++ < 12)
			ProfetSettings.LOG.info("[profet settings] click {} at {},{} (gui {}x{}, {}), menu={}",
				b, mx, my, width, height, ctx.sz, menuOpen);

		// Clicking the menu button toggles it; clicking anywhere else closes
		// it, before that click is allowed to do anything else.
		if (menuOpen) {
			// Any click outside the menu, except on its own button, closes it. The click still
			// goes on to hit testing below.
			boolean inMenu = resetMod.contains(mx, my) || resetAll.contains(mx, my);
			// Clicks on the menu button are left to its own toggle.
			if (!inMenu && !menuBtn.contains(mx, my)) menuOpen = false;
		}

		Widget hit = null;
		// hitOrder lists the floating reset menu first, so it wins over whatever lies beneath it.
		for (Widget w : hitOrder()) {
			if (w.mouseDown(ctx, mx, my, b)) {
				hit = w;
				break;
			}
		}
		if (hit == null && bar.mouseDown(ctx, mx, my, b)) hit = bar;
		// Row widgets are tested only inside the row area, so parked or clipped controls are never
		// reached from outside it.
		if (hit == null && my >= ly && my < ly + lh && mx >= lx && mx < lx + listW)
			rows:
			for (ListItem it : items)
				for (Widget w : it.widgets())
					if (w.visible && w.mouseDown(ctx, mx, my, b)) {
						hit = w;
						break rows;
					}
		// The rail is tested last, after every overlay and control.
		if (hit == null && nav.mouseDown(ctx, mx, my, b)) hit = nav;

		pressed = hit;
		if (clicksLogged <= 12)
			ProfetSettings.LOG.info("[profet settings] hit {}", hit == null ? "nothing" : hit.getClass().getSimpleName());

		// A click moves focus to what it hit, if that can take focus, and
		// puts the keyboard ring away.
		ctx.keyNav = false;
		focus = (hit != null && hit.focusable()) ? hit : null;

		return true;
	}

	@Override
	public boolean mouseReleased(double x, double y, int button) {
		return onRelease(x, y, button);
	}

	private boolean onRelease(double px, double py, int button) {
		setPointer(px, py);

		if (bugModal.open) {
			bugModal.mouseUp(ctx, ctx.mx, ctx.my, button);
			pressed = null;
			return true;
		}

		if (pressed != null)
			pressed.mouseUp(ctx, ctx.mx, ctx.my, button);
		// Every header and footer button gets the release as well. The pressed widget gets it
		// first and only once.
		for (Widget w : hitOrder())
			if (w != pressed) w.mouseUp(ctx, ctx.mx, ctx.my, button);

		pressed = null;
		return true;
	}

	@Override
	public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
		return onDrag(x, y);
	}

	private boolean onDrag(double px, double py) {
		setPointer(px, py);

		if (bugModal.open) {
			bugModal.mouseDrag(ctx, ctx.mx, ctx.my);
			return true;
		}

		if (pressed != null)
			pressed.mouseDrag(ctx, ctx.mx, ctx.my);
		return true;
	}

	@Override
	public boolean mouseScrolled(double x, double y, double sx, double sy) {
		return onScroll(x, y, sy);
	}

	private boolean onScroll(double x, double y, double sy) {
		setPointer(x, y);

		if (bugModal.open) {
			return bugModal.mouseScrolled(ctx, ctx.mx, ctx.my, sy);
		}

		// The wheel scrolls the list when the pointer is over it.
		if (ctx.my >= ly && ctx.my < ly + lh && ctx.mx >= lx && ctx.mx < lx + lw) {
			// One wheel notch moves 30 virtual pixels. A positive sy scrolls up.
			scrollTarget = Math.max(
					0, Math.min(Math.max(0, contentH - lh), scrollTarget - (float) sy * 30));
			return true;
		}
		return false;

	}

	private List<Widget> focusOrder() {
		List<Widget> out = new ArrayList<>();
		out.add(changedBtn);
		out.add(menuBtn);

		for (ListItem it : items)
			for (Widget w : it.widgets())
				if (w.visible && w.focusable() && w.x > -500) out.add(w);

		if (bugBtn.visible) out.add(bugBtn);
		if (kofiBtn.visible) out.add(kofiBtn);
		out.add(cancel);
		out.add(done);

		return out;
	}

	@Override
	public boolean keyPressed(int k, int scancode, int mods) {
		KeyIn e = KeyIn.of(k, scancode, mods);
		if (onKey(e)) return true;
		return super.keyPressed(k, scancode, mods); // everything else
	}

	private boolean onKey(KeyIn e) {
		int key = e.key();

		ctx.now = Motion.now();

		if (bugModal.open) {
			ctx.focus = focus;
			// 258 is the GLFW Tab key code. Focus cycles only through the modal's own order while
			// it is open.
			if (key == 258) { // Tab cycles inside the modal only
				List<Widget> order = bugModal.focusOrder();
				int i = order.indexOf(focus), n = order.size();
				focus = order.get(Math.floorMod(i + (e.hasShiftDown() ? -1 : 1), n));
				ctx.keyNav = true;
				ctx.focus = focus;
				syncTextInput();
				return true;
			}
			if (bugModal.keyEvent(ctx, e)) {
				// The modal closed itself, so focus lands back on the button that opens it, or
				// nowhere if that button is hidden.
				if (!bugModal.open) focus = bugBtn.visible ? bugBtn : null; // closed itself; land on its button
				return true;
			}

			// Swallow the rest so nothing underneath reacts
			return true;
		}

		// 256 is the GLFW Escape key code.
		if (key == 256) { // Esc: close the menu first, then a second closes
			if (menuOpen) {
				menuOpen = false;
				return true;
			}
			onClose();
			return true;

		}

		if (key == 258) { // Tab / shift+Tab: walk the screen
			List<Widget> order = focusOrder();
			// indexOf gives -1 when nothing here has focus, so a plain Tab lands on the first
			// entry. The order always holds at least four header and footer buttons.
			int i = order.indexOf(focus), n = order.size();
			Widget next = order.get(Math.floorMod(i + (e.hasShiftDown() ? -1 : 1), n));
			focus = next;
			ctx.keyNav = true;
			// Tabbing onto a row scrolled out of view brings it into view.
			revealFocus(next);
			return true;

		}

		return focus != null && focus.keyEvent(ctx, e);
	}

	/** Scrolls the list so a focused widget outside its view comes into it. */
	private void revealFocus(Widget w) {
		// Only widgets between the header and the window's bottom edge are list content worth
		// scrolling to.
		if (w.y < ly || w.y + w.h > ly + lh)
			if (w.y > wy + headerH && w.y < wy + wh) {
				float rel = w.y - ly + scroll;
				// The target centres the widget. For a widget at content y 400 in a 200-high list
				// the target is 300, clamped to the content.
				scrollTarget = Math.max(0, Math.min(contentH - lh, rel - lh / 2f));
			}
	}

	@Override
	public boolean charTyped(char c, int mods) {
		return onChar(c) || super.charTyped(c, mods);
	}

	private boolean onChar(int codepoint) {
		ctx.now = Motion.now();

		if (bugModal.open) {
			ctx.focus = focus;
			bugModal.typed(ctx, codepoint);
			return true;
		}

		return focus != null && focus.typed(ctx, codepoint);
	}

	/** Scrolls the list to {@code y}, clamped to the content. */
	public void debugScroll(float y) {
		scroll = scrollTarget = Math.max(0, Math.min(Math.max(0, contentH - lh), y));
	}

	/** Park a row's widgets now, instead of at the next frame, so a point for
	 *  it can be read the same call. */
	public void debugParkRow(String key) {
		for (ListItem it : items)
			if (it instanceof SettingRow r && r.setting.key.equals(key)) parkWidgets(it);
	}

	/** Scrolls a setting row to near the top of the list. */
	public void debugRevealRow(String key) {
		for (ListItem it : items)
			if (it instanceof SettingRow r && r.setting.key.equals(key)) {
				// The 24 px offset leaves a little space above the row.
				debugScroll(r.top - 24);
				return;
			}
	}

	/** A point on a live control: an arrow choice's left or right arrow
	 *  ({@code frac >= 0}), a slider at fraction {@code frac} of its track,
	 *  or any other widget's centre. */
	public int[] debugPoint(String key, float frac) {
		return gi(debugPoint0(key, frac));
	}

	/** A row's reset button, for the revert itself to be exercised. */
	public int[] debugReset(String key) {
		return gi(debugReset0(key));
	}

	/** A preset button. */
	public int[] debugPreset(int i) {
		return gi(debugPreset0(i));
	}

	/** The "changed only" button, for the filter itself to be exercised. */
	public int[] debugChangedButton() {
		return gi(debugChangedButton0());
	}

	/** The Cancel button's centre. */
	public int[] debugCancel() {
		return gi(new int[] { cancel.x + cancel.w / 2, cancel.y + cancel.h / 2 });
	}

	/** The Done button's centre. */
	public int[] debugDone() {
		return gi(debugDone0());
	}

	/** The menu button's centre. */
	public int[] debugMenu() {
		return gi(debugMenu0());
	}

	public int[] debugMenuItem(int i) {
		return gi(debugMenuItem0(i));
	}

	private int[] gi(int[] p) {
		// Converts virtual coordinates back to GUI coordinates. At uiScale 0.5, (200, 100) becomes
		// (100, 50). A null input gives null.
		return p == null ? null : new int[] { Math.round(p[0] * uiScale), Math.round(p[1] * uiScale) };
	}

	private int[] debugPoint0(String key, float frac) {
		for (ListItem it : items)
			if (it instanceof SettingRow r && r.setting.key.equals(key)) {
				Widget w = r.controlWidget();
				// For arrow choices, frac below 0.5 picks the left arrow and anything else the
				// right one.
				if (w instanceof ArrowChoice ac && frac >= 0)
					return frac < 0.5f ? ac.leftCentre() : ac.rightCentre();
				if (w instanceof ThinSlider)
					return new int[] { (int) (w.x + 5 + (w.w - 10) * frac), w.y + w.h / 2 };

				return new int[] { w.x + w.w / 2, w.y + w.h / 2 };
			}
		return null;
	}

	private int[] debugReset0(String key) {
		for (ListItem it : items)
			if (it instanceof SettingRow r && r.setting.key.equals(key) && r.resetWidget().visible) {
				Widget w = r.resetWidget();
				return new int[] { w.x + w.w / 2, w.y + w.h / 2 };
			}
		return null;
	}

	private int[] debugPreset0(int i) {
		for (ListItem it : items)
			if (it instanceof PresetRow r) {
				Widget w = r.button(i);
				return new int[] { w.x + w.w / 2, w.y + w.h / 2 };
			}
		return null;
	}

	private int[] debugChangedButton0() {
		return new int[] { changedBtn.x + changedBtn.w / 2, changedBtn.y + changedBtn.h / 2 };
	}

	private int[] debugDone0() {
		return new int[] { done.x + done.w / 2, done.y + done.h / 2 };
	}

	private int[] debugMenu0() {
		return new int[] { menuBtn.x + menuBtn.w / 2, menuBtn.y + menuBtn.h / 2 };
	}

	private int[] debugMenuItem0(int i) {
		TactileButton b = i == 0 ? resetMod : resetAll;
		return new int[] { b.x + b.w / 2, b.y + b.h / 2 };
	}

	/** Forces the pointer to a GUI position for hover states. A negative
	 *  {@code x} hands the pointer back to the real cursor. */
	public void debugHover(int x, int y) {
		// A GUI position is divided by uiScale to reach virtual coordinates, the inverse of gi.
		forcedMouse = x < 0 ? null : new int[] { Math.round(x / uiScale), Math.round(y / uiScale) };
		ctx.mx = Math.round(x / uiScale);
		ctx.my = Math.round(y / uiScale);
	}

	/** The mods showing. */
	public List<ModDef> debugMods() {
		return mods;
	}

	/** The selected mod. */
	public ModDef debugSelected() {
		return mod();
	}

	/** A point on a mod in the rail, for opening it, read off the live nav. */
	public int[] debugModPoint(String id) {
		for (int i = 0; i < mods.size(); i++)
			if (mods.get(i).id.equals(id)) return gi(nav.centre(ctx, i));

		return null;
	}

	/** A preset's button, found by position rather than label. */
	public int[] debugPresetPoint(int i) {
		return gi(debugPreset0(i));
	}

	/** The preview pane's title. */
	public String debugPreviewTitle() {
		return pane.title();
	}

	/** The preview pane's note. */
	public String debugPreviewNote() {
		return pane.note();
	}

	/** Which kind of preview is showing. */
	public String debugPreviewKind() {
		return pane.kind();
	}

	/** The preview scene's mount progress. */
	public double debugSceneMount() {
		return pane.sceneMount();
	}

	/** Whether the list starts with a lock note. */
	public boolean debugHasLockNote() {
		return !items.isEmpty() && items.get(0) instanceof LockNoteRow;
	}

	public int debugItemCount() {
		return items.size();
	}

	/** A click at a GUI position, through the same hit testing a real one uses. */
	public void debugPress(int x, int y) {
		onClick(x, y, 0);
	}

	public void debugDrag(int x, int y) {
		onDrag(x, y);
	}

	public void debugRelease(int x, int y) {
		onRelease(x, y, 0);
	}

	// ---- The bug-report modal surface ----

	/** The "Report a bug" button's centre, or {@code null} when no shown
	 *  mod has a home to report to. */
	public int[] debugBugButton() {
		return bugBtn.visible ? gi(new int[] { bugBtn.x + bugBtn.w / 2, bugBtn.y + bugBtn.h / 2 }) : null;
	}

	public boolean debugBugModalOpen() {
		return bugModal.open;
	}

	public int[] debugBugSend() {
		return gi(bugModal.debugSendPoint());
	}

	public int[] debugBugCopy() {
		return gi(bugModal.debugCopyPoint());
	}

	public int[] debugBugTitle() {
		return gi(bugModal.debugTitlePoint());
	}

	public int[] debugBugDesc() {
		return gi(bugModal.debugDescPoint());
	}

	/** Put words into the draft, as the user would. */
	public void debugSetBugDraft(String title, String desc) {
		bugModal.setDraft(title, desc);
	}

	/** The URL the current draft would open, or empty when there is no report. */
	public String debugBugUrl() {
		BugDiagnostics.Report r = bugModal.buildReport();
		return r == null ? "" : r.githubUrl();
	}

	/** The current draft's full body, or empty when there is no report. */
	public String debugBugBody() {
		BugDiagnostics.Report r = bugModal.buildReport();
		return r == null ? "" : r.fullBody();
	}

	/** The status line's current key. */
	public String debugBugStatus() {
		return bugModal.debugStatus();
	}

	public boolean debugBugSending() {
		return bugModal.debugSending();
	}

	/** The issue number the last submission got back. */
	public int debugBugSentNumber() {
		return bugModal.debugSentNumber();
	}

	/** Where the layout currently stands: the size the breakpoint chose, the
	 *  virtual canvas, the window, the GUI, the list and its content height. */
	public String debugLayout() {
		return ctx.sz + " ui=" + uiScale
				+ " virt=" + vw + "x" + vh
				+ " win=" + ww + "x" + wh
				+ " gui=" + width + "x" + height
				+ " list=" + lw + "x" + lh + " content=" + (int) contentH;
	}

	@Override
	public void onClose() {
		this.minecraft.setScreen(parent);
	}

	@Override
	public void removed() {
		// Run each mod's save and persist the bug report draft.
		for (Runnable s : saves) s.run();
		bugModal.saveDraft();
		// Cleared so the text-input check reports off once the screen is gone.
		textOwner = null; // the field is gone, so nothing is accepting text
		super.removed();
	}

	/** Tracks which text box owns typed input while the bug modal is open. */
	private void syncTextInput() {
		// Only a text box focused inside the open modal takes typed input.
		Object want = (bugModal.open && focus instanceof TextBox) ? focus : null;
		if (want == textOwner) return;
		textOwner = want;

	}

	/** Open the bug report modal over the live UI. */
	void openBugReport() {
		bugModal.open(mods, mod());
		focus = bugModal.initialFocus();
	}

	// ---- Debug surface ----

	public boolean debugBugSendEnabled() {
		return bugModal.debugSendEnabled();
	}

	public int[] debugBugView() {
		return gi(bugModal.debugViewPoint());
	}

	public boolean debugBugViewing() {
		return bugModal.debugViewing();
	}

	public String debugBugViewText() {
		return bugModal.debugViewText();
	}

	public String[] debugBugFields() {
		return bugModal.debugFields();
	}

	public void debugSetBugDraft(String title, String what, String steps, String expected) {
		bugModal.setDraft(title, what, steps, expected);
	}

	public void debugSaveBugDraft() {
		bugModal.saveDraft();
	}

	/** The Ko-fi button's middle, or {@code null} when it is absent. */
	public int[] debugKofi() {
		return kofiBtn.visible ? gi(new int[] { kofiBtn.x + kofiBtn.w / 2, kofiBtn.y + kofiBtn.h / 2 }) : null;
	}

	public boolean debugTextInputOn() {
		return textOwner != null;
	}

}
