package io.github.evmefen.profetsettings;

/** An animated preview scene, drawn in the preview pane for the hovered setting or preset. */
public abstract class Preview {
	/** Freezes every preview clock at this time (ms) when 0 or more; -1 runs them live. */
	public static float debugTime = -1f;

	private int clockKey;
	private double clockStart = Double.NaN;

	/** Loop time in ms within period; the loop starts over when key (the settings it shows) changes. */
	protected float clock(Ctx c, int key, float period) {
		if (Double.isNaN(clockStart) || key != clockKey) {
			clockKey = key;
			clockStart = c.now;
		}
		if (period <= 0) return 0;
		return (float) ((debugTime >= 0 ? debugTime : c.now - clockStart) % period);
	}

	public abstract void render(Gfx g, Ctx c, int x, int y, int w, int h);
}
