package io.github.evmefen.profetsettings;

import java.util.Collections;
import java.util.List;

/** One entry of the settings list. The screen stacks entries by their measured heights and hands each its
 *  place when drawing; an entry fades in from enterAt, staggered by its enterIndex. */
public abstract class ListItem {
	/** Offset from the top of the list content. */
	public float top;
	public int height;
	public double enterAt;
	public int enterIndex;

	/** Lays the entry out for a width; returns its height. */
	public abstract int measure(Gfx g, Ctx c, int w);

	public abstract void render(Gfx g, Ctx c, int x, float y, int w);

	/** The setting shown, for the preview; null for entries without one. */
	public Setting setting() {
		return null;
	}

	/** The controls, in focus order. */
	public List<Widget> widgets() {
		return Collections.emptyList();
	}

	/** The entry animation, 0 to 1. */
	protected float entered(Ctx c) {
		return Motion.SOFT.at(Motion.progress(enterAt + enterIndex * 30.0, 200, c.now));
	}
}
