package io.github.evmefen.vanillatimber.selftest;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Drives the current screen with synthetic input. */
final class UiInput {
    private UiInput() {}

    /** Left-clicks the current screen at GUI coordinates: hover, press, release. */
    static void click(Minecraft mc, int guiX, int guiY) {
        // A screen must be open; with none, this throws NullPointerException.
        Screen screen = mc.f_91080_;
        screen.m_94757_(guiX, guiY); // vanilla hover tracking before press
        // Button 0 is the left button; press and release use the same coordinates as the hover.
        screen.m_6375_(guiX, guiY, 0);
        screen.m_6348_(guiX, guiY, 0);
    }

    /** Presses Escape (key code 256) on the given screen. */
    static void escape(Screen screen) {
        screen.m_7933_(256, 0, 0);
    }

    /** Types one character into the current screen. */
    static void type(Minecraft mc, char ch) {
        // Sent with modifiers 0; like click, it needs an open screen.
        mc.f_91080_.m_5534_(ch, 0);
    }

    /** Text fields are not driven from here; always returns null. */
    static String textInput(Minecraft mc, String field, String value) {
        return null;
    }

    /** Re-runs the client's display resize handling. */
    static void resize(Minecraft mc) {
        mc.m_5741_();
    }

    static String versionName() {
        return SharedConstants.m_183709_().m_132493_();
    }
}
