/*
 * Builds a fresh client for each test: a temporary game directory, the mod list started, a new
 * Minecraft, and ProfetSettings' registry and debug hooks cleared. register adds a test mod whose
 * three settings write into Values and whose onChange counts saves, and open shows its page and
 * draws one frame. The input helpers call the screen's mouse, key and character handlers; click
 * and key end with a frame, type does not, and texts draws a new frame before reading what was
 * drawn.
 */
package io.github.evmefen.profetsettings;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import standin.loader.Mods;

/** A client with the hub's entries loaded and a test mod registered as a calling mod registers its page. */
class Hub {
    /** The test mod's values, as the mod keeps them. */
    static final class Values {
        boolean fast;
        int power = 5;
        int mode;
        /**
         * Counts onChange runs, one per value that really changed.
         */
        int saves;
    }

    /** A preview scene that notes the clock it was drawn at. */
    static final class Scene extends Preview {
        final List<Float> drawnAt = new ArrayList<>();

        @Override
        public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
            // Records clock(c, 1, 1000) on each draw for tests to inspect.
            drawnAt.add(clock(c, 1, 1000));
        }
    }

    final Minecraft mc;
    final Values v = new Values();
    final Scene speed = new Scene();

    Hub() throws Exception {
        Path dir = Files.createTempDirectory("hub");
        // Set before the mod list and the client are created.
        System.setProperty("standin.gameDir", dir.toString());
        Mods.start();
        mc = new Minecraft();
        Field mods = ProfetSettings.class.getDeclaredField("MODS");
        mods.setAccessible(true);
        ((Map<?, ?>) mods.get(null)).clear();
        ProfetSettings.debugLockAll(null);
        ProfetSettings.debugExtra(null);
        // No endpoint, so a send opens the new-issue URI unless a test sets one.
        ProfetSettings.reportEndpoint = "";
        Preview.debugTime = -1;
        BugState.reload();
    }

    ModDef def() {
        ModDef m = new ModDef("test_mod", "Test Mod", "Test", "1.2.0", "A mod for the tests", "test_mod:icon.png")
                .issues("tester/test-mod").diagnostics(() -> "diagnostics of the test mod");
        m.onChange = () -> v.saves++;
        // The order fast, power, mode is the order of the report's settings list.
        m.group("Main",
                Setting.bool("fast", "Fast", "Goes fast", () -> v.fast, b -> v.fast = b, false).preview("speed"),
                Setting.range("power", "Power", "How hard", 0, 20, () -> v.power, x -> v.power = x, 5).preview("power"),
                Setting.choice("mode", "Mode", "Which way", new String[] { "Left", "Right", "Up" }, () -> v.mode, i -> v.mode = i, 0));
        m.preset("Default");
        // Key and value pairs: fast on, power 20, mode index 2.
        m.preset("Turbo", "fast", true, "power", 20, "mode", 2);
        m.scene("speed", d -> speed);
        m.presetPreview("Turbo", "preset.turbo", "Everything at full");
        return m;
    }

    Hub register() {
        ProfetSettings.register("test_mod", this::def);
        return this;
    }

    ProfetSettingsScreen open() {
        // Opens the test mod's page with no parent screen.
        mc.setScreen(ProfetSettings.screen(null, "test_mod"));
        frame();
        return hub();
    }

    ProfetSettingsScreen hub() {
        return (ProfetSettingsScreen) mc.screen;
    }

    GuiGraphics frame() {
        return mc.render(0, 0);
    }

    /** A press and release at a GUI point, then a frame. */
    void click(int[] p) {
        mc.screen.mouseClicked(p[0], p[1], 0);
        // The press can close the screen, as Done does, so the release goes only to a screen still
        // open.
        if (mc.screen != null) mc.screen.mouseReleased(p[0], p[1], 0);
        frame();
    }

    void key(int key) {
        mc.screen.keyPressed(key, 0, 0);
        frame();
    }

    void type(String s) {
        for (char c : s.toCharArray()) mc.screen.charTyped(c, 0);
    }

    /** The texts the last frame drew. */
    List<String> texts() {
        // Keeps only draw records of kind "text".
        return frame().drawn.stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::what).toList();
    }
}
