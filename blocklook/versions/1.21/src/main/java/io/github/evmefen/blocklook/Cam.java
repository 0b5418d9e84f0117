package io.github.evmefen.blocklook;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Quaternionf;

/** Reads the player's render camera. */
final class Cam {
	private Cam() {
	}

	/**
	 * Reads the render camera's position fresh on each call; nothing is cached.
	 */
	static class_243 position(class_310 mc) {
		return mc.field_1773.method_19418().method_19326();
	}

	/** View-to-world rotation; not available, always null. */
	static Quaternionf viewToWorld(class_310 mc) {
		return null;
	}
}
