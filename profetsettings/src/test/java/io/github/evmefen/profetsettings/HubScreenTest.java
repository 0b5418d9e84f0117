/*
 * Drives the settings hub end to end through the Hub fixture: each test registers pages, opens a
 * ProfetSettingsScreen, then feeds it clicks, keys, hovers and frames. It checks the mod's backing
 * values in h.v and what was drawn. The screen's debug accessors supply the points for rows,
 * buttons and presets, so no test hard-codes layout numbers. The test mod's defaults are fast
 * false, power 5 and mode 0, and every reset and default check compares against them.
 */
package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

/** The settings hub as a calling mod uses it: the registry, the screen's rail, filter, menu, presets,
 *  controls, preview, lock note, Done and Cancel. */
class HubScreenTest {
    /**
     * Covers the registry path: an empty registry hands back the parent, a page whose supplier
     * throws is dropped, and an injected setting joins the page.
     */
    @Test
    void registryBuildsPagesWithTestAndMenuGroups() throws Exception {
        Hub h = new Hub();
        Screen parent = new PauseScreen(true);
        // This runs before register(), so with no pages at all screen() returns the parent it was
        // given instead of a hub.
        assertSame(parent, ProfetSettings.screen(parent, null), "nothing registered: the parent comes back");

        h.register();
        ProfetSettings.register("b_mod", () -> new ModDef("b_mod", "Another", "B", "", "", "b_mod:icon.png"));
        // The supplier throws when the hub builds its list, and the check below shows the hub
        // skips that page rather than failing.
        ProfetSettings.register("broken", () -> { throw new IllegalStateException("broken page"); });
        // debugExtra adds a setting to test_mod's page, and it surfaces as the first key, "extra",
        // in the key list below.
        ProfetSettings.debugExtra("test_mod", Setting.bool("extra", "Extra", "Injected", () -> true, b -> {}, true));
        ProfetSettingsScreen hub = h.open();

        // "Another" sorts before "Test Mod"; the broken page is absent.
        assertEquals(List.of("Another", "Test Mod"), hub.debugMods().stream().map(m -> m.name).toList(), "sorted by name, the broken one left out");
        ModDef m = hub.debugSelected();
        assertEquals("test_mod", m.id);
        assertEquals(List.of("Test", "Main", "Settings menu"), m.groups.stream().map(ModDef.Group::name).toList());
        // Keys come in group order, and the menu group's button stays out of all() and find().
        assertEquals(List.of("extra", "fast", "power", "mode"), m.all().stream().map(s -> s.key).toList(), "the menu button is no setting of the mod");
        assertNull(m.find(MenuButton.KEY));
        // With a mod id and no parent the hub selects that page directly, even though b_mod has no
        // settings.
        h.mc.setScreen(ProfetSettings.screen(null, "b_mod"));
        h.frame();
        assertEquals("b_mod", h.hub().debugSelected().id, "a page with no settings opens on itself");
    }

    @Test
    void railSelectsAnotherMod() throws Exception {
        Hub h = new Hub().register();
        ProfetSettings.register("b_mod", () -> new ModDef("b_mod", "Another", "B", "1.2.0", "A mod for the tests", "b_mod:icon.png")
                .group("G", Setting.bool("x", "X", "x", () -> false, b -> {}, false)));
        ProfetSettingsScreen hub = h.open();
        // Keeping only fills in the Skin.LEFT colour picks out the preview pane.
        List<GuiGraphics.Drawn> pane = h.frame().drawn.stream().filter(d -> d.argb() == Skin.LEFT).toList();
        h.click(hub.debugModPoint("b_mod"));
        assertEquals("b_mod", hub.debugSelected().id);
        // Equal draw lists show that the new pane is drawn with the old one's geometry.
        assertEquals(pane, h.frame().drawn.stream().filter(d -> d.argb() == Skin.LEFT).toList(),
                "the new mod's preview pane takes the old one's place, though the header reads the same");
    }

    @Test
    void clipUnderATurnCoversTheTurnedBox() throws Exception {
        new Hub();
        GuiGraphics g = new GuiGraphics();
        Gfx gfx = new Gfx().begin(g);
        // The 40..60 clip box turned 45 degrees about (50, 50) has its corners at 50 ± 14.14. Its
        // scissor therefore spans 35..65 on both axes, and a fill near the turned left corner
        // still counts as drawn.
        gfx.pushRotate(50, 50, (float) Math.toRadians(45));
        gfx.clip(40, 40, 20, 20);
        gfx.rect(41, 48, 4, 4, 0xFFFFFFFF);
        gfx.unclip();
        gfx.pop();
        assertEquals(1, g.drawn.size(), "a fill by the turned box's left corner is inside the clip");
    }

    @Test
    void changedFilterShowsOnlyChangedRows() throws Exception {
        Hub h = new Hub().register();
        ProfetSettingsScreen hub = h.open();
        // Toggles the Changed filter on.
        h.click(hub.debugChangedButton());
        // With no changes the filter leaves a single placeholder row.
        assertEquals(1, hub.debugItemCount(), "nothing changed: one empty row");
        assertTrue(h.texts().contains("NOTHING CHANGED"));
        h.v.power = 9;
        // Switching the filter off and on again rebuilds its list now that power is 9.
        h.click(hub.debugChangedButton());
        h.click(hub.debugChangedButton());
        assertEquals(2, hub.debugItemCount(), "the group header and the power row");
        // The reset restores the default 5 and drops the row from the filtered list at once.
        h.click(hub.debugReset("power"));
        assertEquals(5, h.v.power);
        assertEquals(1, hub.debugItemCount(), "reset, the row leaves the filtered list");
    }

    @Test
    void resetMenuResetsTheModOrAll() throws Exception {
        Hub h = new Hub().register();
        boolean[] other = { true };
        ProfetSettings.register("b_mod", () -> new ModDef("b_mod", "Another", "B", "", "", "b_mod:icon.png")
                .group("G", Setting.bool("x", "X", "x", () -> other[0], b -> other[0] = b, false)));
        ProfetSettingsScreen hub = h.open();
        h.v.fast = true;
        h.v.mode = 2;
        // The menu's item 0 resets only the selected mod, and item 1 resets every registered mod.
        h.click(hub.debugMenu());
        h.click(hub.debugMenuItem(0));
        assertFalse(h.v.fast);
        assertEquals(0, h.v.mode);
        // b_mod's x defaults to false, so still being true shows only test_mod was reset.
        assertTrue(other[0], "Reset this mod leaves the others");
        h.v.power = 1;
        h.click(hub.debugMenu());
        h.click(hub.debugMenuItem(1));
        assertEquals(5, h.v.power);
        assertFalse(other[0], "Reset all mods resets every mod");
    }

    @Test
    void presetsSetTheirValuesAndDefaultsTheRest() throws Exception {
        Hub h = new Hub().register();
        ProfetSettingsScreen hub = h.open();
        // Preset 1 sets fast on, power 20 and mode index 2.
        h.click(hub.debugPreset(1));
        assertTrue(h.v.fast);
        assertEquals(20, h.v.power);
        assertEquals(2, h.v.mode, "a choice preset holds the option index");
        // Preset 0 puts each setting back to its default: false, 5 and 0.
        h.click(hub.debugPreset(0));
        assertFalse(h.v.fast);
        assertEquals(5, h.v.power);
        assertEquals(0, h.v.mode);
    }

    @Test
    void controlsEditByMouse() throws Exception {
        Hub h = new Hub().register();
        ProfetSettingsScreen hub = h.open();
        // debugPoint gives a point on the row's control: -1 for the switch, 0 and 1 for a choice's
        // arrows or a slider's ends, and fractions in between.
        h.click(hub.debugPoint("fast", -1));
        assertTrue(h.v.fast);
        assertTrue(h.v.saves > 0, "a change runs the mod's save");
        h.click(hub.debugPoint("mode", 0));
        // Three options, so from index 0 the left arrow wraps to 2, and the right arrow then wraps
        // back to 0.
        assertEquals(2, h.v.mode, "the left arrow wraps to the last option");
        h.click(hub.debugPoint("mode", 1));
        assertEquals(0, h.v.mode);
        h.click(hub.debugPoint("power", 1));
        assertEquals(20, h.v.power);
        int[] a = hub.debugPoint("power", 0), b = hub.debugPoint("power", 1);
        // Pressing at the left end does not change the value yet; only the release commits it.
        hub.debugPress(a[0], a[1]);
        assertEquals(20, h.v.power, "a drag commits on release");
        // 400 px left of the right end lies beyond the track, so the value clamps to 0.
        hub.debugDrag(b[0] - 400, b[1]);
        hub.debugRelease(b[0] - 400, b[1]);
        assertEquals(0, h.v.power, "dragged past the left end, clamped");
        h.frame();
        h.click(hub.debugReset("power"));
        assertEquals(5, h.v.power);
    }

    @Test
    void controlsEditByKeys() throws Exception {
        Hub h = new Hub().register();
        ProfetSettingsScreen hub = h.open();
        int rows = hub.debugItemCount();
        // Tab (258) focuses the Changed button first, and Enter (257) presses it; the second Enter
        // turns the filter off again.
        h.key(258);
        h.key(257);
        assertEquals(1, hub.debugItemCount(), "Tab reaches the Changed button first, Enter presses it");
        h.key(257);
        assertEquals(rows, hub.debugItemCount());
        // The midpoint of the 0..20 slider gives 10, and the click also focuses the slider for
        // keys.
        h.click(hub.debugPoint("power", 0.5f));
        assertEquals(10, h.v.power);
        h.key(262);
        assertEquals(11, h.v.power, "Right steps the focused slider");
        // Holding Shift (340) in the fake window makes Right step by ten: 11 + 10 = 21, clamped to
        // 20.
        h.mc.getWindow().held.add(340);
        h.key(262);
        h.mc.getWindow().held.clear();
        assertEquals(20, h.v.power, "Shift steps ten, clamped");
        h.click(hub.debugPoint("mode", 1));
        // The click moved mode from 0 to 1, and Left (263) steps it back to 0.
        h.key(263);
        assertEquals(0, h.v.mode, "Left steps the focused choice back");
        h.click(hub.debugPoint("fast", -1));
        // The click turned fast on, and Space (32) turns it off again.
        h.key(32);
        assertFalse(h.v.fast, "Space toggles the focused switch twice over");
        h.key(256);
        assertNull(h.mc.screen, "Escape closes the hub");
    }

    @Test
    void previewFollowsTheHoveredSettingOrPreset() throws Exception {
        Hub h = new Hub().register();
        ProfetSettingsScreen hub = h.open();
        // The preview clock is frozen at 1300, and the speed scene draws at 300, the time folded
        // into its period.
        Preview.debugTime = 1300;
        int[] p = hub.debugPoint("fast", -1);
        hub.debugHover(p[0], p[1]);
        h.frame();
        assertEquals("speed", hub.debugPreviewKind());
        assertEquals("Fast", hub.debugPreviewTitle());
        assertEquals(300f, h.speed.drawnAt.get(h.speed.drawnAt.size() - 1), "the frozen clock, within the scene's period");
        p = hub.debugPoint("power", 0.5f);
        hub.debugHover(p[0], p[1]);
        h.frame();
        assertEquals("power", hub.debugPreviewKind());
        assertEquals("How hard", hub.debugPreviewNote());
        // Hovering preset 1 switches the preview to that preset's kind and note.
        p = hub.debugPresetPoint(1);
        hub.debugHover(p[0], p[1]);
        h.frame();
        assertEquals("preset.turbo", hub.debugPreviewKind());
        assertEquals("Everything at full", hub.debugPreviewNote());
    }

    @Test
    void lockNoteLocksTheRows() throws Exception {
        Hub h = new Hub().register();
        ProfetSettingsScreen hub = h.open();
        assertFalse(hub.debugHasLockNote());
        // A message locks every row and shows the note; a null message lifts the lock.
        ProfetSettings.debugLockAll("Only operators can change these");
        h.frame();
        assertTrue(hub.debugHasLockNote());
        assertTrue(h.texts().contains("Only operators can change these"));
        h.click(hub.debugPoint("fast", -1));
        h.click(hub.debugPreset(1));
        // Both the switch click and preset 1 would set fast, yet it stays false.
        assertFalse(h.v.fast, "locked rows and presets change nothing");
        ProfetSettings.debugLockAll(null);
        h.frame();
        assertFalse(hub.debugHasLockNote());
    }

    @Test
    void doneKeepsAndSavesCancelRestores() throws Exception {
        Hub h = new Hub().register();
        ProfetSettingsScreen hub = h.open();
        h.click(hub.debugPoint("fast", -1));
        // Saves are counted after the click, so the rise checked below comes from Done itself.
        int saves = h.v.saves;
        h.click(hub.debugDone());
        assertNull(h.mc.screen);
        assertTrue(h.v.fast);
        assertTrue(h.v.saves > saves, "closing runs the mod's save");

        // This second open snapshots fast true (kept by Done), power 5 and the AUTO spot.
        hub = h.open();
        MenuButton.set(MenuButton.TOP_LEFT);
        h.click(hub.debugPoint("fast", -1));
        h.click(hub.debugPoint("power", 1));
        // Cancel restores all three snapshot values, including the menu button's spot, which is
        // not one of the mod's settings.
        h.click(hub.debugCancel());
        assertNull(h.mc.screen);
        assertTrue(h.v.fast, "Cancel puts back the values the hub opened with");
        assertEquals(5, h.v.power);
        assertEquals(MenuButton.AUTO, MenuButton.get(), "and the menu button's spot");
    }
}
