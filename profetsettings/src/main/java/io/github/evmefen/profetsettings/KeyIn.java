/*
 * Snapshots one key press together with the shift, control and clipboard-shortcut state read at
 * that moment, so later handling sees the state as it was when the key arrived.
 */
package io.github.evmefen.profetsettings;

import net.minecraft.client.gui.screens.Screen;

public record KeyIn(int key, int scancode, int modifiers,
					boolean shift, boolean control, boolean selectAll, boolean copy, boolean cut, boolean paste) {

	/**
	 * Queries Screen's static checks at call time, so call it while the key event is handled.
	 */
	public static KeyIn of(int key, int scancode, int modifiers) {
		return new KeyIn(key, scancode, modifiers,
			Screen.hasShiftDown(), Screen.hasControlDown(),
			Screen.isSelectAll(key), Screen.isCopy(key), Screen.isCut(key), Screen.isPaste(key));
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
