/*
 * Snapshots a keystroke as an immutable record: the modifier and shortcut flags are read once when
 * it is built, and the accessors return those stored values.
 */
package io.github.evmefen.profetsettings;

import net.minecraft.class_437;

/**
 * A keystroke together with the modifier and shortcut state read when it was created.
 */
public record KeyIn(int key, int scancode, int modifiers,
		boolean shift, boolean control,
		boolean selectAll, boolean copy, boolean cut, boolean paste) {

	/**
	 * The four shortcut flags are computed from key alone; scancode and modifiers are only stored.
	 */
	public static KeyIn of(int key, int scancode, int modifiers) {
		return new KeyIn(key, scancode, modifiers, class_437.method_25442(), class_437.method_25441(),
				class_437.method_25439(key), class_437.method_25438(key),
				class_437.method_25436(key), class_437.method_25437(key));
	}

	public boolean hasShiftDown() {
		return shift;
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	public boolean isCopy() {
		return copy;
	}

	public boolean isCut() {
		return cut;
	}

	public boolean isPaste() {
		return paste;
	}
}
