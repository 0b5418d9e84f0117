/*
 * Built through of(), which reads the screen's static key checks once; the accessors just return
 * the stored flags, so a KeyIn handled later still reflects that keystroke.
 */
package io.github.evmefen.profetsettings;

import net.minecraft.client.gui.screens.Screen;

/**
 * A keystroke, with the modifier and clipboard-shortcut tests captured as plain
 * booleans at event time.
 */
public record KeyIn(int key, int scancode, int modifiers,
                    boolean shift, boolean control, boolean selectAll, boolean copy, boolean cut, boolean paste) {

    /**
     * Call this while handling the key event itself, because the checks are evaluated at the call.
     */
    public static KeyIn of(int key, int scancode, int modifiers) {
        return new KeyIn(key, scancode, modifiers,
            Screen.m_96638_(), Screen.m_96637_(),
            Screen.m_96634_(key), Screen.m_96632_(key), Screen.m_96628_(key), Screen.m_96630_(key));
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
