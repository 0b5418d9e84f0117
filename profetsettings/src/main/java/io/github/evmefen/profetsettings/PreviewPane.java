/*
 * Shows what is focused in the settings list: a wrapped title, a preview scene in a recessed box,
 * and the note in the space left below. focus picks the title, note and scene kind. A change of
 * kind builds or reuses a cached scene and restarts a 250 ms fade-in, which render applies through
 * the alpha.
 */
package io.github.evmefen.profetsettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The right-hand pane: the focused setting's (or picked preset's) name, its preview scene and its note. */
public final class PreviewPane {
	private final ModDef mod;
	private final Map<String, Preview> scenes = new HashMap<>();
	private int x, y, w, h;
	private String kind = "", title = "", note = "";
	private Preview scene;
	/**
	 * Starting far in the past makes sceneMount report 1 until the first change of kind.
	 */
	private double mountAt = -1e9;

	public PreviewPane(ModDef mod) {
		this.mod = mod;
		title = mod.name;
		note = mod.tagline;
	}

	public void bounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/** Shows the preset when one is picked, else the setting; a new kind mounts its scene. */
	public void focus(Setting s, ModDef.Preset p) {
		String k;
		if (p != null) {
			String[] pp = mod.presetScenes.get(p.name());
			k = pp == null ? "" : pp[0];
			title = p.name();
			note = pp == null ? "" : pp[1];
		} else if (s != null) {
			k = s.scene == null ? "" : s.scene;
			title = s.label;
			note = s.desc;
		} else {
			k = "";
			title = mod.name;
			note = mod.tagline;
		}
		// The title and note are updated even when the kind stays the same; only the scene and its
		// fade are kept.
		if (k.equals(kind)) return;
		kind = k;
		mountAt = Motion.now();
		// computeIfAbsent records nothing when build returns null, so a kind without a working
		// factory is tried again the next time it is mounted.
		scene = k.isEmpty() ? null : scenes.computeIfAbsent(k, this::build);
	}

	private Preview build(String k) {
		var factory = mod.scenes.get(k);
		if (factory == null) return null;
		try {
			return factory.apply(mod);
		} catch (RuntimeException | LinkageError e) {
			ProfetSettings.LOG.warn("Could not build the {} preview of {}", k, mod.id, e);
			return null;
		}
	}

	public String title() {
		return title;
	}

	public String note() {
		return note;
	}

	public String kind() {
		return kind;
	}

	/** How far the current scene has faded in, 0 to 1. */
	public double sceneMount() {
		return Motion.progress(mountAt, 250, Motion.now());
	}

	public void render(Gfx g, Ctx c) {
		g.rect(x, y, w, h, Skin.LEFT);
		g.rect(x, y, 1, h, Skin.BLACK);
		List<String> head = Rows.wrap(g, title, w - 20, 2);
		for (int i = 0; i < head.size(); i++) g.vanilla(head.get(i), x + 10, y + 12 + i * 10, Skin.TXT, true);
		int sy = y + 18 + head.size() * 10, sh = Math.min(150, h / 2);
		g.recessed(x + 6, sy, w - 12, sh);
		if (scene != null) {
			float prev = g.alpha;
			g.alpha = prev * (float) sceneMount();
			g.clip(x + 6, sy, w - 12, sh);
			try {
				scene.render(g, c, x + 6, sy, w - 12, sh);
			} catch (RuntimeException e) {
				ProfetSettings.LOG.warn("The {} preview failed: {}", kind, e.toString());
				// Dropping the scene stops further calls during this mount; the instance stays
				// cached under its kind.
				scene = null;
			}
			g.unclip();
			g.alpha = prev;
		}
		// The note gets as many lines as fit in the height left under the box, at 10 px each, and
		// at least one.
		List<String> lines = Rows.wrap(g, note, w - 20, Math.max(1, (h - sh - (sy - y) - 16) / 10));
		for (int i = 0; i < lines.size(); i++) g.vanilla(lines.get(i), x + 10, sy + sh + 10 + i * 10, Skin.DESC, false);
	}
}
