package io.github.evmefen.profetsettings;

/** Time and easing for the screen's animations. */
public final class Motion {
	/** Soft ease-out: fast start, gentle landing. */
	public static final Ease SOFT = t -> 1 - (1 - t) * (1 - t) * (1 - t);

	public interface Ease {
		float at(float t);
	}

	private Motion() {}

	/** Milliseconds on a monotonic clock. */
	public static double now() {
		return System.nanoTime() / 1e6;
	}

	/** How far along, 0 to 1, an animation of duration ms that started at start is at now. */
	public static float progress(double start, double duration, double now) {
		return (float) Math.max(0, Math.min(1, (now - start) / duration));
	}
}
