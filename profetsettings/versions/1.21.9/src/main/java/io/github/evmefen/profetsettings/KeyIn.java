/*
 * Copies a game key event into a plain record: the key code, modifier bits and the event's shift,
 * control, select-all, copy, cut and paste checks, read once so the getters below just return
 * stored flags.
 */
package io.github.evmefen.profetsettings;

import net.minecraft.class_11908;

/** A key press with its modifier shortcuts, copied out of the game's key event. */
public record KeyIn(int key, int scancode, int modifiers, boolean shift, boolean control,
                    boolean selectAll, boolean copy, boolean cut, boolean paste) {

    public static KeyIn of(class_11908 event) {
        // The scancode field is always 0 here, so code reading it gets no value from the event.
        return new KeyIn(event.comp_4795(), 0, event.comp_4797(),
                event.method_74239(), event.method_74240(),
                event.method_74241(), event.method_74242(), event.method_74244(), event.method_74243());
    }

    /** method_74239(). */
    public boolean hasShiftDown() {
        return shift;
    }

    /** method_74241(). */
    public boolean isSelectAll() {
        return selectAll;
    }

    /** method_74242(). */
    public boolean isCopy() {
        return copy;
    }

    /** method_74244(). */
    public boolean isCut() {
        return cut;
    }

    /** method_74243(). */
    public boolean isPaste() {
        return paste;
    }
}
