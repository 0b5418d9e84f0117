/*
 * Checks the pause-menu button in three ways: live in the game's pause screen, through the
 * MenuButton.place rules on the 480x270 layout from menu(), and through the spot kept in
 * menu.json. place takes the chosen spot, the screen size and the boxes already taken, and returns
 * a Spot or null. free tests a box against taken boxes on a screen. golems() finds the live button
 * among the screen's children.
 */
package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;

import org.junit.jupiter.api.Test;

/** The pause menu's button: where it goes, the spot kept in menu.json, and the button in the game's menu. */
class MenuButtonTest {
    /** The game's menu buttons on a 480x270 screen. */
    static List<MenuButton.Box> menu() {
        List<MenuButton.Box> b = new ArrayList<>();
        // The full-width row at y 66 spans 138..342.
        b.add(new MenuButton.Box(138, 66, 204, 20));
        for (int y : new int[] { 90, 114, 138, 162 }) {
            // The half-width rows sit 24 px apart: 138 + 98 = 236 leaves a gap before 244, and 244
            // + 98 = 342 lines up with the full rows.
            b.add(new MenuButton.Box(138, y, 98, 20));
            b.add(new MenuButton.Box(244, y, 98, 20));
        }
        b.add(new MenuButton.Box(138, 186, 204, 20));
        return b;
    }

    @Test
    void pauseMenuGetsOneButtonThatOpensTheHub() throws Exception {
        Hub h = new Hub();
        // With no pages registered, the pause screen gets no button.
        h.mc.pauseGame(false);
        assertTrue(golems(h).isEmpty(), "nothing registered, no button");
        // The screen is closed first, so the next pauseGame builds a fresh menu that sees the
        // registered page.
        h.mc.setScreen(null);
        h.register();
        h.mc.pauseGame(false);
        List<AbstractWidget> golems = golems(h);
        assertEquals(1, golems.size());
        AbstractWidget g = golems.get(0);
        assertEquals(586, g.getX(), "beside the lowest row of half-width buttons");
        assertEquals(230, g.getY());
        assertEquals("Mod settings", g.getTooltip().message().getString());
        // The sprite sits 5 px right and 3 px down from the button's corner, so the 10x13 golem is
        // centred in the 20x20 box with the half pixel dropped.
        assertTrue(h.frame().drawn.stream().anyMatch(d -> d.what().equals("profet_settings:golem") && d.x() == 591 && d.y() == 233));

        // Moving a half-width button onto the golem makes the next frame relocate the golem.
        Button half = (Button) h.mc.screen.children().stream().filter(c -> c instanceof Button b && b != g && b.getWidth() == 98).findFirst().orElseThrow();
        half.setX(g.getX());
        half.setY(g.getY());
        h.frame();
        assertFalse(g.getX() == 586 && g.getY() == 230, "covered later, it moves to a free spot");
        // free checks the golem's new 20x20 box against the moved button within a 960x540 screen.
        assertTrue(MenuButton.free(new MenuButton.Box(g.getX(), g.getY(), 20, 20), 960, 540,
                List.of(new MenuButton.Box(half.getX(), half.getY(), 98, 20))));

        h.click(new int[] { g.getX() + 10, g.getY() + 10 });
        assertTrue(ProfetSettings.isScreen(h.mc.screen));
    }

    static List<AbstractWidget> golems(Hub h) {
        // Matched by simple class name, so any child class named GolemButton counts.
        return h.mc.screen.children().stream().filter(c -> c.getClass().getSimpleName().equals("GolemButton"))
                .map(c -> (AbstractWidget) c).toList();
    }

    @Test
    void placementRules() {
        // AUTO places the button 4 px past the half rows' right edge (342 + 4 = 346), level with
        // the lowest half row at y 162.
        assertEquals(new MenuButton.Spot(346, 162, false), MenuButton.place(MenuButton.AUTO, 480, 270, menu(), true));
        List<MenuButton.Box> taken = menu();
        taken.add(new MenuButton.Box(346, 162, 20, 20));
        // With that slot taken, the button moves one 24 px step (20 wide plus a 4 px gap) to 370.
        assertEquals(new MenuButton.Spot(370, 162, false), MenuButton.place(MenuButton.AUTO, 480, 270, taken, true), "the next slot along the row");
        List<MenuButton.Box> icons = menu();
        for (int i = 0; i < 4; i++) icons.add(new MenuButton.Box(196 + 24 * i, 214, 20, 20));
        // Four 20 px icons at y 214 form a row, and the button joins that row (flag true) instead
        // of the half rows.
        assertEquals(new MenuButton.Spot(280, 214, true), MenuButton.place(MenuButton.AUTO, 480, 270, icons, true), "joins the icon row");
        // With nothing taken, x 230 = (480 - 20) / 2.
        assertEquals(new MenuButton.Spot(230, 121, false), MenuButton.place(MenuButton.AUTO, 480, 270, List.of(), true), "no rows: centred");
        // Bottom-right keeps a 4 px margin: 480 - 20 - 4 = 456 and 270 - 20 - 4 = 246.
        assertEquals(new MenuButton.Spot(456, 246, false), MenuButton.place(MenuButton.BOTTOM_RIGHT, 480, 270, menu(), true));
        List<MenuButton.Box> corner = menu();
        corner.add(new MenuButton.Box(4, 4, 20, 20));
        // The taken corner at (4, 4) pushes the button one 24 px step along the top edge to 28.
        assertEquals(new MenuButton.Spot(28, 4, false), MenuButton.place(MenuButton.TOP_LEFT, 480, 270, corner, true), "an occupied corner walks along the edge");
        assertNull(MenuButton.place(MenuButton.HIDDEN, 480, 270, menu(), true));
    }

    /**
     * The default spot leaves no file, and another spot is written under its lower-case name.
     * HIDDEN reads back as AUTO under this loader setup, and an unreadable file also reads as
     * AUTO.
     */
    @Test
    void spotIsKeptInMenuJson() throws Exception {
        new Hub();
        MenuButton.set(MenuButton.AUTO);
        assertFalse(Files.exists(MenuButton.file()), "the default writes no file");
        MenuButton.set(MenuButton.TOP_RIGHT);
        assertTrue(Files.readString(MenuButton.file()).contains("\"top_right\""));
        assertEquals(MenuButton.TOP_RIGHT, MenuButton.get());
        MenuButton.set(MenuButton.HIDDEN);
        assertEquals(MenuButton.AUTO, MenuButton.get(), "on Fabric without Mod Menu the button cannot hide");
        Files.writeString(MenuButton.file(), "{ not json");
        assertEquals(MenuButton.AUTO, MenuButton.get(), "an unreadable file reads as automatic");
    }
}
