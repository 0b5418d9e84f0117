// Stand-in for the host game: the pause menu, with the game's own buttons laid out as the game does (one
// 204-wide row, four rows of two 98-wide buttons, one 204-wide row). Back to Game and Save and Quit close it,
// and Save and Quit leaves the game; the others open menus the stand-in does not have.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private static final String[] HALVES = { "Advancements", "Statistics", "Send Feedback", "Report Bugs",
            "Options...", "Open to LAN", "Player Reporting", "Mods" };

    public PauseScreen(boolean showPauseMenu) { super(Component.literal("Game Menu")); }

    @Override
    protected void init() {
        int left = width / 2 - 102, top = height / 4 - 1;
        button(left, top, 204, "Back to Game", true);
        for (int i = 0; i < HALVES.length; i++) button(left + i % 2 * 106, top + 24 + i / 2 * 24, 98, HALVES[i], false);
        button(left, top + 120, 204, "Save and Quit to Title", true);
    }

    private void button(int x, int y, int w, String label, boolean closes) {
        addRenderableWidget(new Button(x, y, w, 20, Component.literal(label), b -> {
            if (closes) minecraft.setScreen(null);
            if (label.startsWith("Save and Quit")) minecraft.disconnect();
        }, Button.DEFAULT_NARRATION) {});
    }
}
