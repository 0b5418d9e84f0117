package io.github.evmefen.vanillatimber.selftest;

import io.github.evmefen.profetsettings.MenuButton;
import io.github.evmefen.profetsettings.ModDef;
import io.github.evmefen.profetsettings.Preview;
import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.profetsettings.ProfetSettingsScreen;
import io.github.evmefen.profetsettings.Setting;
import io.github.evmefen.vanillatimber.client.ChopClient;
import io.github.evmefen.vanillatimber.client.ConfigHook;
import io.github.evmefen.vanillatimber.client.TimberScreen;
import io.github.evmefen.vanillatimber.client.ui.TimberSettings;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.server.Config;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;

/**
 * Self-test scenes for the settings hub and the Game Menu button.
 */
final class UiScenes {
    /** The expected key order of Timber's options. */
    private static final String KEYS = "chops chop_curve sneak protect animation style land_blocks drops "
            + "knockback trunk_damage replant require_axe durability max_logs max_blocks radius feedback "
            + "display_cap slice_ms";

    /** Every on/off switch of the layout. */
    private static final String SWITCHES = "chops protect animation knockback replant require_axe durability feedback";

    private UiScenes() {}

    static void add(Script s) {
        // Fonts, icon and translations load.
        // The Game Menu carries exactly one golem button, and a click opens the hub.
        s.run(mc -> { reset(); gui(mc, 2); }).waitTicks(10)
                .check("ui: fonts, icon and language load", mc -> {
                    for (String id : new String[] {
                            "profet_settings:font/five.ttf",
                            "profet_settings:textures/gui/sprites/golem.png",
                            "vanilla_timber:icon.png",
                            "vanilla_timber:textures/gui/preview/glow.png",
                            "vanilla_timber:preview/swing.json" })
                        if (mc.m_91098_().m_213713_(ResourceLocation.m_135820_(id)).isEmpty())
                            return "missing " + id;
                    for (String key : new String[] {
                            "profet_settings.ui.done",
                            "vanilla_timber.config.chops",
                            "vanilla_timber.preview.off.animation",
                            "vanilla_timber.preset.chop" })
                        if (I18n.m_118938_(key).equals(key)) return "untranslated " + key;
                    return null;
                });
        s.run(mc -> mc.m_91152_(new PauseScreen(true))).waitTicks(15)
                .check("ui: the Game Menu has exactly one golem button",
                        mc -> golems(mc).size() == 1 ? null : "golem buttons: " + golems(mc).size())
                .run(mc -> {
                    Button b = golems(mc).get(0);
                    // The click lands 10px in from the button's top-left corner, which is the
                    // middle of a 20 by 20 button.
                    click(mc, b.m_252754_() + 10, b.m_252907_() + 10);
                }).waitTicks(30)
                .check("ui: the golem button opens the hub", mc ->
                        ProfetSettings.isScreen(mc.f_91080_) ? null : "screen " + mc.f_91080_);

        // The game's own menu buttons: which one the golem takes, and where it sits.
        menuButton(s);

        // Config button sends the hub straight to Timber, in singleplayer that is this client's own file.
        s.run(mc -> mc.m_91152_(ConfigHook.create(null))).waitTicks(30)
                .check("ui: the config button opens the hub on Timber",
                        mc -> hub(mc).debugSelected().id.equals("vanilla_timber")
                                ? null : "selected " + hub(mc).debugSelected().id)
                .check("ui: singleplayer edits the config file",
                        mc -> TimberSettings.lastMode == TimberScreen.Mode.LOCAL
                                ? null : "mode " + TimberSettings.lastMode)
                // Every option is listed with its plain-language name and what it does.
                .check("ui: every option is listed with a label and a description", mc -> {
                    List<String> keys = new ArrayList<>();
                    for (Setting o : hub(mc).debugSelected().all()) {
                        keys.add(o.key);
                        // A label or description that still starts with "vanilla_timber." is a
                        // translation key that fell through.
                        if (o.label.startsWith("vanilla_timber.") || o.desc.isBlank()
                                || o.desc.startsWith("vanilla_timber."))
                            return "untranslated " + o.key;
                    }
                    // The keys joined with single spaces must match KEYS exactly, in both order
                    // and count.
                    return String.join(" ", keys).equals(KEYS) ? null : "keys " + keys;
                });

        // Layout at every scale, measured on the laid out hub at its top and after the scroll limit.
        for (int gs : new int[] {2, 3, 4}) {
            // The screen is reopened after each scale change so the layout is measured fresh at
            // that scale.
            s.run(mc -> { gui(mc, gs); mc.m_91152_(ConfigHook.create(null)); }).waitTicks(30)
                    .run(mc -> SelfTest.record("ui layout gs" + gs, true, hub(mc).debugLayout()));
            capture(s, "ui-gs" + gs + "-a-top");
            s.run(mc -> hub(mc).debugScroll(100000f)).waitTicks(30); // far past the limit, so the end is what is captured
            capture(s, "ui-gs" + gs + "-b-end");
        }
        // The scale loop ends at 4, so this reopens the hub at scale 2 for the scenes that follow.
        s.run(mc -> { gui(mc, 2); mc.m_91152_(ConfigHook.create(null)); }).waitTicks(30);

        // Each option's preview, captured at set frame times.
        previews(s);

        // The Quick setup rows show their own preview.
        presetPreviews(s);
        // Unfreeze the preview clock.
        s.run(mc -> Preview.debugTime = -1f);

        // Switches press, change the option and the file, twice gets back the old value.
        controls(s);

        // Quick setup rewrites several options as one unit.
        presets(s);

        // Cancel puts every opening value back.
        cancel(s);

        // Read-only and operator modes.
        modes(s);

        // Report bug opens a modal, builds the issue body and, with no endpoint configured,
        // opens a GitHub issue in the browser. Escape closes the modal.
        bugReport(s);

        // A hand-written report notes when the attached crash does not name Timber.
        crashPrompt(s);

        // Restore defaults, clear the forced mode and close the screen.
        s.run(mc -> {
            reset();
            TimberSettings.forced = null;
            mc.m_91152_(null);
        });
    }

    /** Captures each row of PREVIEWS at its frame times. */
    private static void previews(Script s) {
        // -Dvanilla_timber.selftest.pv limits the captures to the listed kinds;
        // the landfilm sequence runs only when listed.
        String only = System.getProperty("vanilla_timber.selftest.pv", "");
        for (String[] p : PREVIEWS) {
            boolean film = p[1].equals("landfilm");
            // The rows run when no filter is set and the row is not the film, or when the filter
            // lists the row's kind. The landfilm row therefore runs only when "landfilm" is
            // listed, and the filter splits on either comma or plus.
            if (!(film || !only.isEmpty())
                    || Arrays.asList(only.split("[,+]")).contains(p[1])) {
                // Frame times are parsed when the script is built. A malformed number throws
                // before anything runs.
                String[] t = p[3].split(" ");
                int[] times = new int[t.length];
                for (int i = 0; i < t.length; i++) times[i] = Integer.parseInt(t[i]);
                // Options are set before the row and reset after it, so every row starts from the
                // defaults.
                if (!p[4].isEmpty()) s.run(mc -> set(p[4]));
                // The film row still checks for the "land" preview kind and captures under the
                // "-film" suffix, so its frames sort beside the other land captures.
                preview(s, p[0], film ? "land" : p[1], film ? "-film" : p[2], times);
                if (!p[4].isEmpty()) s.run(mc -> reset());
            }
        }
    }

    /** Frame times for "landfilm": 119 frames, 33 ms apart, from 1300 ms. */
    private static final String FILM = IntStream.rangeClosed(0, 118)
            .mapToObj(i -> String.valueOf(1300 + i * 33)).collect(Collectors.joining(" "));

    /**
     * Layout: [click this row, the preview kind, the capture suffix, the frame times in ms,
     * options to set first].
     */
    private static final String[][] PREVIEWS = {
            {"animation", "fall",       "", "0 400 700 950 1100 1250 1400 1550 1700 1900 2200 2600 3200", ""},
            {"style",     "fall",       "-poof", "950 1250 1500 1700 1800 1900 2000 2200 2600", "style=1"},
            {"animation", "fall",       "-instant", "700 1000 1100 1200 1400 2000", "animation=0"},
            {"land_blocks", "land",     "-off", "1700", ""},
            {"land_blocks", "land",     "", "1500 1900 2400 3000 3600 4200 4800", "land_blocks=60"},
            {"land_blocks", "land",     "-all", "3600 4800", "land_blocks=100"},
            {"land_blocks", "landfilm", "", FILM, "land_blocks=60"},
            {"drops",   "drops", "", "1600 2000 2600", ""},
            {"drops",   "drops", "-player", "1600 2000 2600", "drops=1"},
            {"replant", "replant", "-off", "3600", ""},
            {"replant", "replant", "", "3300 3600 4000", "replant=1"},
            {"knockback", "knock", "", "950 1500 1700 1900 2200 2600", ""},
            {"knockback", "knock", "-dense", "1700 1733 1766 1799 1832 1865 1898 1931 1964 1997 2030 2063 2096 2129 2162 2195", ""},
            {"animation", "fall", "-dense", "1850 1883 1916 1949 1982 2015 2048 2081 2114 2147 2180 2213 2246 2279 2312 2345 2378 2411 2444 2477 2510 2543 2576 2609 2642", ""},
            {"knockback", "knock", "-off", "1700 1900", "knockback=0"},
            {"trunk_damage", "knock", "-kill", "1700 1900 2400 2800", "trunk_damage=20"},
            {"durability", "durability", "", "500 950 1100 1500", ""},
            {"durability", "durability", "-off", "950 1100", "durability=0"},
            {"chops", "chop", "-off", "700 1200", ""},
            {"chops", "chop", "", "500 800 1200 1700 2200 2700 3300 3600 4000 4600", "chops=1"},
            {"chop_curve", "chop", "-few", "2200 3000", "chops=1,chop_curve=1"},
            {"sneak", "sneak", "", "100 800 1100 2000 4300 4600 5000 5600 6500", ""},
            {"sneak", "sneak", "-sneakfells", "800 1100 2000 4600 5600 6500", "sneak=1"},
            {"require_axe", "tool", "", "1100 2000 4600 5600 6500", ""},
            {"require_axe", "tool", "-off", "4600 5600 6500", "require_axe=0"},
            {"protect", "protect", "", "50 350 700 1100 1600 2200 2600 3200 3900 4700 5500", ""},
            {"protect", "protect", "-off", "700 1600 2200 2600 2900 3200 3900 4700 5500", "protect=0"},
            {"feedback", "feedback", "", "1500 1900", ""},
            {"feedback", "feedback", "-off", "1500", "feedback=0"},
    };

    /** Quick setup rows: [row index, preset name, frame times in ms]. */
    private static final String[][] PRESET_PREVIEWS = {
            {"0", "default",  "950 1900 2600"},
            {"1", "chop",     "1200 2700 4600"},
            {"2", "tidy",     "1900 2600 4000"},
            {"3", "fallen",   "1900 3600 4800"},
            {"4", "instant",  "700 1100"},
    };

    /** A stack frame where Timber appears only as a mixin transformer. */
    private static final String FRAME = "\tat net.minecraft.client.Minecraft.tick(Minecraft.java:1) "
            + "~[client.jar%23!/:?] {re:mixin,pl:mixin:APP:vanilla_timber.mixins.json:MinecraftMixin "
            + "from mod vanilla_timber,pl:mi\n";

    /**
     * Hovers each Quick setup row, checks its preview kind and note, then captures each frame
     * time.
     */
    private static void presetPreviews(Script s) {
        String only = System.getProperty("vanilla_timber.selftest.pv", "");
        // Preset previews run when no filter is set or when the filter lists "presets".
        if (!(!only.isEmpty() && !Arrays.asList(only.split("[,+]")).contains("presets"))) {
            for (String[] p : PRESET_PREVIEWS) {
                int i = Integer.parseInt(p[0]);
                String[] t = p[2].split(" ");
                s.run(mc -> {
                            mc.m_91152_(ConfigHook.create(null));
                            // The preview clock is frozen on the first frame time before the
                            // hover.
                            Preview.debugTime = Integer.parseInt(t[0]);
                        }).waitTicks(20)
                        .run(mc -> hub(mc).debugScroll(0))
                        .waitTicks(6)
                        .run(mc -> { int[] pt = hub(mc).debugPresetPoint(i); hub(mc).debugHover(pt[0], pt[1]); }).waitTicks(12)
                        .check("ui: Quick setup " + p[1] + " shows its own preview",
                                mc -> ("preset." + p[1]).equals(hub(mc).debugPreviewKind())
                                        ? null : "preview " + hub(mc).debugPreviewKind())
                        .check("ui: Quick setup " + p[1] + " has its plain-words note", mc -> {
                            String n = hub(mc).debugPreviewNote();
                            // The note must be non-blank and contain no digit at all.
                            return n != null && !n.isBlank() && !n.matches(".*\\d.*")
                                    ? null : "note " + n;
                        });
                for (String tt : t) {
                    // Three ticks per frame let the frozen frame render before it is captured.
                    s.run(mc -> Preview.debugTime = Integer.parseInt(tt)).waitTicks(3);
                    capture(s, "ui-pv-preset-" + p[1] + "-" + tt);
                }
            }
        }
    }

    /**
     * Opens the hub, hovers the row's control and checks the preview kind, then captures one frame
     * per time.
     */
    private static void preview(Script s, String key, String kind, String suffix, int... times) {
        s.run(mc -> {
            mc.m_91152_(ConfigHook.create(null));
            // Preview.debugTime freezes the preview clock on an exact frame.
            Preview.debugTime = times[0];
        }).waitTicks(20)
                // The row has to be revealed before it can be hovered.
                .run(mc -> hub(mc).debugRevealRow(key)).waitTicks(4)
                .run(mc -> {
                    // Switches are hovered at -1, other controls at the middle of their travel.
                    Setting o = hub(mc).debugSelected().find(key);
                    // Switches are hovered at -1 and every other kind at 0.5 of its travel.
                    int[] p = hub(mc).debugPoint(key, o.kind == Setting.Kind.BOOL ? -1f : 0.5f);
                    hub(mc).debugHover(p[0], p[1]);
                }).waitTicks(12)
                .check("ui: " + key + " shows the " + kind + " preview" + suffix,
                        mc -> kind.equals(hub(mc).debugPreviewKind())
                                ? null : "preview " + hub(mc).debugPreviewKind());
        for (int t : times) {
            s.run(mc -> Preview.debugTime = t).waitTicks(3);
            capture(s, "ui-pv-" + kind + suffix + "-" + t);
        }
    }

    // Controls

    /** Switches, choices, sliders and the reset arrow, driven by clicks. */
    private static void controls(Script s) {
        s.run(mc -> mc.m_91152_(ConfigHook.create(null))).waitTicks(20);
        // Each switch toggles, shows it and stores it, and toggles back to the opening value.
        for (String key : SWITCHES.split(" ")) {
            Config.Key k = Config.Key.of(key);
            // This is a single-element holder so the lambdas can store into it. The opening value
            // is read when the script runs, not when it is built, so it reflects whatever earlier
            // scenes left behind.
            int[] was = new int[1];
            s.run(mc -> was[0] = Config.get(k));
            click(s, key, -1f);
            s.check("ui: the " + key + " switch changes the option and the file",
                    mc -> Config.get(k) == 1 - was[0]
                            && file().contains("\"" + key + "\":" + (1 - was[0]))
                            ? null : "value " + Config.get(k) + " file " + file());
            click(s, key, -1f);
            s.check("ui: the " + key + " switch changes it back",
                    mc -> Config.get(k) == was[0] ? null : "stuck at " + Config.get(k));
        }
        // A choice cycles in order, the file follows.
        click(s, "sneak", 1f);
        click(s, "sneak", 1f);
        s.check("ui: the sneaking choice picks Always fell and saves it",
                mc -> Config.get(Config.Key.SNEAK) == 2 && file().contains("\"sneak\":2")
                        ? null : "sneak " + Config.get(Config.Key.SNEAK));
        click(s, "style", 1f);
        s.check("ui: the style choice picks Poof",
                mc -> Config.get(Config.Key.STYLE) == 1 && file().contains("\"style\":1")
                        ? null : "style " + Config.get(Config.Key.STYLE));
        // A slider ends on its stop and reaches the file, placed by a real click.
        click(s, "trunk_damage", 1f);
        s.check("ui: the trunk damage slider reaches 20 and is saved",
                mc -> Config.get(Config.Key.TRUNK_DAMAGE) == 20
                        && file().contains("\"trunk_damage\":20")
                        ? null : "damage " + Config.get(Config.Key.TRUNK_DAMAGE));
        click(s, "land_blocks", 0f);
        s.check("ui: the stays-fallen slider reaches 0",
                mc -> Config.get(Config.Key.LAND_BLOCKS) == 0
                        ? null : "land " + Config.get(Config.Key.LAND_BLOCKS));
        // A drag past the right end reaches the maximum.
        s.run(mc -> hub(mc).debugRevealRow("max_logs")).waitTicks(4).run(mc -> {
            int[] a = hub(mc).debugPoint("max_logs", 0f), b = hub(mc).debugPoint("max_logs", 1f);
            // The drag goes 30px past the right end, so the value must clamp to the maximum rather
            // than overshoot.
            hub(mc).debugPress(a[0], a[1]); // grab at the minimum
            hub(mc).debugDrag(b[0] + 30, b[1]); // drag past the right end
            hub(mc).debugRelease(b[0] + 30, b[1]);
        }).waitTicks(20)
                .check("ui: a slider drag reaches the maximum and is saved",
                        mc -> Config.get(Config.Key.MAX_LOGS) == Config.Key.MAX_LOGS.max
                                && file().contains("\"max_logs\":" + Config.Key.MAX_LOGS.max)
                                ? null : "max_logs " + Config.get(Config.Key.MAX_LOGS));
        // A changed row shows the reset arrow, which restores the value.
        capture(s, "ui-c-changed-row");
        s.run(mc -> press(mc, hub(mc).debugReset("max_logs"))).waitTicks(10)
                .check("ui: the reset arrow restores max logs",
                        mc -> Config.get(Config.Key.MAX_LOGS) == Config.Key.MAX_LOGS.def
                                ? null : "max_logs " + Config.get(Config.Key.MAX_LOGS))
                .run(mc -> hub(mc).debugScroll(0)).waitTicks(10);
    }

    // Quick setup

    private static void presets(Script s) {
        preset(s, 1, "Chop mode", () -> Config.get(Config.Key.CHOPS) == 1
                && Config.get(Config.Key.STYLE) == 0 && Config.get(Config.Key.SNEAK) == 0);
        preset(s, 2, "Tidy", () -> Config.get(Config.Key.CHOPS) == 0
                && Config.get(Config.Key.REPLANT) == 1 && Config.get(Config.Key.DROPS) == 1);
        preset(s, 3, "Stays fallen", () -> Config.get(Config.Key.LAND_BLOCKS) == 60
                && Config.get(Config.Key.REPLANT) == 0);
        preset(s, 4, "Instant", () -> Config.get(Config.Key.ANIMATION) == 0
                && Config.get(Config.Key.LAND_BLOCKS) == 0);
        // This is captured after Instant and before Default overwrites every option.
        capture(s, "ui-d-preset-instant");
        // Default runs last and must bring every key back to its default, which also leaves a
        // clean state for Cancel.
        preset(s, 0, "Default", () -> {
            for (Config.Key k : Config.Key.values()) if (Config.get(k) != k.def) return false;
            return true;
        });
        // The tools list stays in the file. Done closes the screen.
        s.check("ui: the tools list survives the screen",
                        mc -> file().contains("\"tools\":[") ? null : file())
                .run(mc -> press(mc, hub(mc).debugDone())).waitTicks(10)
                .check("ui: Done closes the screen",
                        mc -> mc.f_91080_ == null ? null : "screen " + mc.f_91080_);
    }

    private static void preset(Script s, int index, String name, BooleanSupplier want) {
        // The hub is scrolled to the top before each press because a press is only hit-tested
        // where the row is drawn.
        s.run(mc -> hub(mc).debugScroll(0)).waitTicks(6) // the preset row may be off screen
                .run(mc -> {
                    int[] p = hub(mc).debugPreset(index);
                    press(mc, p);
                }).waitTicks(20)
                .check("ui: Quick setup " + name, mc -> want.getAsBoolean()
                        ? null : "config " + file());
    }

    // Cancel

    /** Changes after opening are dropped and the file gets the old values back. */
    private static void cancel(Script s) {
        // This holds the opening values captured at run time. They are set away from the defaults
        // first, so a Cancel that wrote back defaults instead of the opening values would fail the
        // checks.
        String[] opening = new String[1];
        s.run(mc -> {
            set("trunk_damage=6,replant=1");
            opening[0] = values();
            mc.m_91152_(ConfigHook.create(null));
        }).waitTicks(30);
        // Each switch is clicked once, and replant flips from the 1 set above. The file check for
        // "replant":1 therefore only passes if Cancel really wrote the old value back.
        for (String key : SWITCHES.split(" ")) click(s, key, -1f);
        // Clicking radius at the right end changes a non-switch option as well.
        click(s, "radius", 1f);
        s.check("ui: options changed before Cancel",
                        mc -> !opening[0].equals(values()) ? null : "nothing changed")
                .run(mc -> press(mc, hub(mc).debugCancel())).waitTicks(15)
                .check("ui: Cancel puts every option back",
                        mc -> opening[0].equals(values()) ? null : "now " + values() + " was " + opening[0])
                .check("ui: Cancel writes the old values to the file",
                        mc -> file().contains("\"trunk_damage\":6") && file().contains("\"replant\":1")
                                ? null : file())
                .check("ui: Cancel closes the screen",
                        mc -> mc.f_91080_ == null ? null : "screen " + mc.f_91080_)
                .run(mc -> reset());
    }

    // Modes

    private static void modes(Script s) {
        // Read-only locks every control and shows a reason.
        s.run(mc -> {
            TimberSettings.forced = TimberScreen.Mode.READ_ONLY;
            // The applied list is cleared so the read-only check sees only commands from this
            // click.
            TimberSettings.applied.clear();
            mc.m_91152_(ConfigHook.create(null));
        }).waitTicks(20);
        click(s, "chops", -1f);
        // Config CHOPS is expected to still be 0 here, and no command may have been queued.
        s.check("ui: read-only: a click changes nothing", mc ->
                        Config.get(Config.Key.CHOPS) == 0 && TimberSettings.applied.isEmpty()
                                ? null : "applied " + TimberSettings.applied)
                .check("ui: read-only: the rows are locked with a note about operators", mc -> {
                    String n = hub(mc).debugSelected().lockedNote();
                    // The note is lower-cased so "Operator" or "operators" in any case will match.
                    return n != null && n.toLowerCase().contains("operator") ? null : "note " + n;
                });
        capture(s, "ui-g-read-only");

        // Operators send /timber config; the rows then show the server's state.
        s.run(mc -> mc.m_91152_(null))
                .server(server -> server.m_129892_().m_230957_(
                        server.m_129893_().m_81324_(), "timber config replant 0"))
                .until("ui: the server's settings reach the client", 100, mc -> {
                    Settings r = ChopClient.server();
                    // A -1 fallback makes a missing replant key fail the wait rather than read as
                    // 0.
                    return r != null && r.get("replant", -1) == 0;
                })
                .run(mc -> {
                    TimberSettings.forced = TimberScreen.Mode.OPERATOR;
                    TimberSettings.applied.clear();
                    mc.m_91152_(ConfigHook.create(null));
                }).waitTicks(20);
        // Replant is 0 from the server command above, so this click turns it on.
        click(s, "replant", -1f); // off to on
        s.check("ui: operator: a switch sends /timber config",
                        mc -> TimberSettings.applied.contains("replant=1")
                                ? null : "applied " + TimberSettings.applied)
                .until("ui: the command reaches the server", 100,
                        mc -> Config.get(Config.Key.REPLANT) == 1)
                .check("ui: operator: the switch shows the new value", mc ->
                        hub(mc).debugSelected().find("replant").getBool()
                                ? null : "switch still off");
        // A second click turns replant off again, and the wait confirms the server applied it.
        click(s, "replant", -1f);
        s.until("ui: operator: and back", 100,
                        mc -> Config.get(Config.Key.REPLANT) == 0)
                .run(mc -> {
                    TimberSettings.forced = null;
                    mc.m_91152_(null);
                    reset();
                });
    }

    // Bug reporting

    private static void bugReport(Script s) {
        List<URI> opened = new ArrayList<>();
        Consumer<URI>[] prev = new Consumer[1];
        s.run(mc -> {
            gui(mc, 2);
            ProfetSettings.debugResetBugState();
            // No dispatcher configured, the button opens a GitHub issue in the browser instead. The
            // opener is swapped so nothing real opens, and read back as the captured URI below.
            ProfetSettings.reportEndpoint = "";
            prev[0] = ProfetSettings.uriOpener;
            ProfetSettings.uriOpener = opened::add;
            // Earlier URIs are cleared so the check counts only the ones opened by this scene.
            opened.clear();
            mc.m_91152_(ConfigHook.create(null));
        }).waitTicks(20)
          .check("bug: Report bug button is shown for Timber", mc -> hub(mc).debugBugButton() != null ? null : "no button")
          .run(mc -> press(mc, hub(mc).debugBugButton())).waitTicks(20)
          .check("bug: clicking Report bug opens the modal", mc -> hub(mc).debugBugModalOpen() ? null : "modal did not open");
        capture(s, "ui-bug-modal");
        // Real input, the way a player would: click the title field and type, then the description.
        s.run(mc -> {
            int[] tp = hub(mc).debugBugTitle();
            click(mc, tp[0], tp[1]);
            // Characters are typed one at a time through real input, not written into the field
            // directly.
            for (char ch : "Tree floats".toCharArray()) UiInput.type(mc, ch);
            int[] dp = hub(mc).debugBugDesc();
            click(mc, dp[0], dp[1]);
            for (char ch : "A birch stays up.".toCharArray()) UiInput.type(mc, ch);
        }).waitTicks(10)
          .check("bug: body has Timber, the version, the settings and the typed text", mc -> {
              String body = hub(mc).debugBugBody();
              if (!body.contains("Timber")) return "missing mod name";
              if (!body.contains(UiInput.versionName())) return "missing MC version";
              if (!body.contains("## Settings")) return "missing settings section";
              if (!body.contains("A birch stays up.")) return "missing typed description";
              String home = System.getProperty("user.home", "");
              // An empty home path would match every body, since any string contains "". The check
              // is therefore skipped when user.home is unset.
              if (!home.isEmpty() && body.contains(home)) return "home path leaked";
              return null;
          })
          .run(mc -> { press(mc, hub(mc).debugBugSend()); }).waitTicks(10)
          .check("bug: with no endpoint, Open on GitHub opens a pre-filled Timber issue", mc -> {
              // The real opener is put back before anything is asserted, so a failed check here
              // still restores it.
              ProfetSettings.uriOpener = prev[0];
              // Exactly one URI must be opened; zero or two both fail.
              if (opened.size() != 1) return "opened " + opened.size();
              String u = opened.get(0).toString();
              // The typed title "Tree floats" must appear percent-encoded in the query, with the
              // space written as %20.
              return (u.startsWith("https://github.com/EvmeFen/timber/issues/new?")
                      && u.contains("Tree%20floats")) ? null : "url " + u;
          })
          .run(mc -> UiInput.escape(hub(mc))).waitTicks(10)
          .check("bug: Escape closes the modal", mc -> !hub(mc).debugBugModalOpen() ? null : "still open")
          .run(mc -> { ProfetSettings.debugResetBugState(); mc.m_91152_(null); });
    }

    // The game's menu buttons

    /** Where each position choice puts the golem on a 480x270 screen, given the
     *  buttons the game drew, then the real Game Menu at every scale. */
    private static void menuButton(Script s) {
        // The vanilla 1.21 layout, nothing else drawn. The best right-hand button is the lowest
        // half-width one, placed with the game's own 4px gap.
        s.check("menu: vanilla 1.21 layout, beside the lowest half-width row", mc -> placed(menu(), 0, 346, 162, false))
                .check("menu: another mod's button there, the golem goes elsewhere", mc -> {
                    List<MenuButton.Box> b = menu();
                    b.add(new MenuButton.Box(346, 162, 20, 20));
                    MenuButton.Spot at = MenuButton.place(0, 480, 270, b, true);
                    // A mod button sits exactly on the default spot. The golem must leave that
                    // spot but stay on row y 162, in a box that overlaps nothing.
                    if (at.x() == 346 && at.y() == 162) return "covers it";
                    return at.y() == 162
                            && MenuButton.free(new MenuButton.Box(at.x(), at.y(), 20, 20), 480, 270, b)
                            ? null : "spot " + at;
                })
                .check("menu: joins the game's icon row", mc -> {
                    // A row of icon buttons below the menu; the golem joins it.
                    List<MenuButton.Box> b = menu();
                    // These are four icons 24 apart (20 wide plus a 4px gap) at y 214, which is 8
                    // below the bottom button's lower edge at 186 + 20 = 206.
                    for (int i = 0; i < 4; i++) b.add(new MenuButton.Box(196 + 24 * i, 214, 20, 20));
                    return placed(b, 0, 280, 214, true);
                })
                .check("menu: one small button beside a row is not an icon row", mc -> {
                    List<MenuButton.Box> b = menu();
                    // The icon at x 110 ends at 130, 8 left of the row starting at 138. A single
                    // icon must not be taken for an icon row.
                    b.add(new MenuButton.Box(110, 114, 20, 20)); // a lone icon left of a row
                    return placed(b, 0, 346, 162, false);
                })
                .check("menu: scattered small buttons are left alone", mc -> {
                    // Small buttons, but not a row: still beside the best right-hand button.
                    List<MenuButton.Box> b = menu();
                    // The three icons share one column at x 114, so they are stacked vertically
                    // and never form a horizontal row.
                    for (int y : new int[] {114, 138, 186}) b.add(new MenuButton.Box(114, y, 20, 20));
                    return placed(b, 0, 346, 162, false);
                })
                .check("menu: corner choices", mc -> {
                    // Corners keep a 4px margin: 456 = 480 - 20 - 4 and 246 = 270 - 20 - 4.
                    // Choices 1 to 4 are top left, top right, bottom left and bottom right.
                    String e = placed(menu(), 1, 4, 4, false);
                    if (e == null) e = placed(menu(), 2, 456, 4, false);
                    if (e == null) e = placed(menu(), 3, 4, 246, false);
                    if (e == null) e = placed(menu(), 4, 456, 246, false);
                    // an occupied corner moves the golem along the edge
                    List<MenuButton.Box> taken = menu();
                    taken.add(new MenuButton.Box(4, 4, 20, 20));
                    // The top-left corner is taken, so the golem is expected one slot along the
                    // top edge at 4 + 20 + 4 = 28.
                    if (e == null) e = placed(taken, 1, 28, 4, false);
                    return e;
                })
                .check("menu: hidden places nothing", mc ->
                        MenuButton.place(5, 480, 270, menu(), true) == null ? null : "placed");

        for (int gs : new int[] {2, 3, 4}) {
            // The spot choice is reset to 0 before each scale, so every scale checks the default
            // placement.
            s.run(mc -> { MenuButton.set(0); gui(mc, gs); mc.m_91152_(new PauseScreen(true)); }).waitTicks(15)
                    .check("menu: gs" + gs + ": one golem button that covers no other button", mc ->
                            golems(mc).size() != 1 ? "golem buttons: " + golems(mc).size() : covered(mc));
            capture(s, "ui-menu-gs" + gs);
        }

        // Covered later: a button moved over the golem makes it move.
        int[] was = new int[2];
        s.run(mc -> { gui(mc, 2); mc.m_91152_(new PauseScreen(true)); }).waitTicks(15)
                .run(mc -> {
                    Button g = golems(mc).get(0);
                    was[0] = g.m_252754_();
                    was[1] = g.m_252907_();
                    // Move an existing half-width button onto the golem.
                    for (var w : mc.f_91080_.m_6702_())
                        if (w instanceof Button b && b != g && b.m_5711_() == 98) {
                            b.m_252865_(g.m_252754_());
                            b.m_253211_(g.m_252907_());
                            return;
                        }
                    // Otherwise an icon-sized one.
                    for (var w : mc.f_91080_.m_6702_())
                        if (w instanceof Button b && b != g && b.m_5711_() == 20) {
                            b.m_252865_(g.m_252754_());
                            b.m_253211_(g.m_252907_());
                            return;
                        }
                    throw new IllegalStateException("no button to move");
                }).waitTicks(10)
                .check("menu: covered later, the golem moves to a free spot", mc -> {
                    Button g = golems(mc).get(0);
                    // The golem must both leave its old position and land where no visible button
                    // overlaps it.
                    return g.m_252754_() == was[0] && g.m_252907_() == was[1] ? "did not move" : covered(mc);
                });
        capture(s, "ui-menu-moved");

        // Choice 1 is Top left, which is expected at 4,4.
        s.run(mc -> { MenuButton.set(1); mc.m_91152_(new PauseScreen(true)); }).waitTicks(15)
                .check("menu: Top left puts it in the corner", mc -> {
                    Button g = golems(mc).get(0);
                    return g.m_252754_() == 4 && g.m_252907_() == 4 ? null : g.m_252754_() + "," + g.m_252907_();
                })
                .run(mc -> { MenuButton.set(0); mc.m_91152_(ConfigHook.create(null)); }).waitTicks(30)
                // listed, it is a framework option, never one of Timber's
                .check("menu: the option is listed but is not one of Timber's", mc -> {
                    ModDef m = hub(mc).debugSelected();
                    boolean listed = m.groups.stream()
                            .anyMatch(g -> g.items().stream()
                                    .anyMatch(o -> o.key.equals("profet_settings.menuButton")));
                    // The option must appear in the groups, but find() must not return it. That
                    // keeps it out of Timber's own settings.
                    return listed && m.find("profet_settings.menuButton") == null ? null : "listed " + listed;
                });
        // a click edits it like any other choice
        click(s, "profet_settings.menuButton", 1f);
        s.check("menu: a click changes the saved spot and no Timber setting", mc ->
                        MenuButton.get() != 0 && hub(mc).debugSelected().changedCount() == 0
                                ? null : "spot " + MenuButton.get() + " changed "
                                + hub(mc).debugSelected().changedCount());
        capture(s, "ui-menu-option");
        // Cancel must restore the spot to 0, the value it opened with.
        s.run(mc -> press(mc, hub(mc).debugCancel())).waitTicks(15)
                .check("menu: Cancel puts the spot back", mc ->
                        MenuButton.get() == 0 ? null : "spot " + MenuButton.get())
                .run(mc -> { mc.m_91152_(null); gui(mc, 2); });
    }

    /** The vanilla Game Menu buttons on a 480x270 screen. */
    private static List<MenuButton.Box> menu() {
        List<MenuButton.Box> b = new ArrayList<>();
        // The layout is a 204-wide button at x 138 (ending at 342, centred on 240), four rows of
        // two 98-wide buttons at x 138 and 244 with an 8px gap, and a 204-wide button at y 186.
        b.add(new MenuButton.Box(138, 66, 204, 20));
        for (int y : new int[] {90, 114, 138, 162}) {
            b.add(new MenuButton.Box(138, y, 98, 20));
            b.add(new MenuButton.Box(244, y, 98, 20));
        }
        b.add(new MenuButton.Box(138, 186, 204, 20));
        return b;
    }

    /**
     * Returns null when the spot matches; otherwise it returns the choice and the spot that was
     * found, which may be null.
     */
    private static String placed(List<MenuButton.Box> others, int choice, int x, int y, boolean joins) {
        MenuButton.Spot s = MenuButton.place(choice, 480, 270, others, true);
        return s != null && s.x() == x && s.y() == y && s.joinsRow() == joins
                ? null : "choice " + choice + ": " + s;
    }

    /** A visible button strictly under the golem counts, resting on a shared edge does not. */
    private static String covered(Minecraft mc) {
        Button g = golems(mc).get(0);
        for (var w : mc.f_91080_.m_6702_())
            if (w != g && w instanceof Button b && b.f_93624_ && g.m_252754_() < b.m_252754_() + b.m_5711_()
                    && b.m_252754_() < g.m_252754_() + 20 && g.m_252907_() < b.m_252907_() + b.m_93694_()
                    && b.m_252907_() < g.m_252907_() + 20)
                return "golem " + g.m_252754_() + "," + g.m_252907_() + " covers a button at "
                        + b.m_252754_() + "," + b.m_252907_();
        return null;
    }

    // Crash reports

    /** A recent crash report where Timber appears only as a mixin: a hand-written
     *  report says the attached crash does not name Timber. */
    private static void crashPrompt(Script s) {
        Path[] file = new Path[1];
        s.run(mc -> {
                    ProfetSettings.debugResetBugState();
                    // The trace names vanilla_timber only inside a mixin transformer note and in
                    // the audit below, never as the throwing code.
                    crash(mc, file, "java.lang.NullPointerException: other\n" + FRAME
                            + "Transformer Audit:\n  net.minecraft.client.Minecraft\n    REASON: mixin\n"
                            + "    PLUGIN: mixin:APP:vanilla_timber.mixins.json:MinecraftMixin\n"
                            + "    PLUGIN: mixin:AFTER\n\n\n");
                }).run(mc -> {
                    gui(mc, 2);
                    mc.m_91152_(ConfigHook.create(null));
                }).waitTicks(20)
                // A hand-written report cannot claim the attached crash caused the player's issue
                // unless that crash names Timber, and this one does not.
                .run(mc -> press(mc, hub(mc).debugBugButton())).waitTicks(20)
                .check("crash: a hand-written report says the attached crash does not name Timber", mc -> {
                    String body = hub(mc).debugBugBody();
                    return body.contains("does not name") ? null : "no note";
                })
                .run(mc -> {
                    UiInput.escape(hub(mc));
                    mc.m_91152_(null);
                    // Cleanup ignores delete failures so the scene still closes the screen and
                    // resets the bug state.
                    try { Files.deleteIfExists(file[0]); } catch (IOException ignored) {}
                    ProfetSettings.debugResetBugState();
                });
    }

    private static void crash(Minecraft mc, Path[] file, String trace) {
        // The file name carries a fixed date. The modified time below is what places the report
        // relative to this session.
        try {
            Path dir = mc.f_91069_.toPath().resolve("crash-reports");
            Files.createDirectories(dir);
            // On a second call, the fixture from the earlier call is removed before a new path is
            // chosen.
            if (file[0] != null) Files.deleteIfExists(file[0]);
            file[0] = dir.resolve("crash-2000-01-01_00.00.01-client.txt");
            Files.writeString(file[0], "---- Minecraft Crash Report ----\n"
                    + "// Test fixture\n\nTime: 2000-01-01\nDescription: Unexpected error\n\n"
                    + trace + "A detailed walkthrough of the error, its code path and all known details is as follows:\n"
                    + "-- System Details --\n");
            // Backdated to 30 s before this session started.
            long start = ManagementFactory.getRuntimeMXBean().getStartTime();
            // The report is backdated 30 000 ms before the JVM started. For example, a start at 1
            // 000 000 ms gives a modified time of 970 000 ms.
            Files.setLastModifiedTime(file[0], FileTime.fromMillis(start - 30_000));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Helpers

    /** Sets options from "key=value,key=value". */
    private static void set(String kv) {
        // Each pair splits on "=". A missing value or a non-number throws.
        for (String p : kv.split(",")) {
            String[] a = p.split("=");
            Config.set(Config.Key.of(a[0]), Integer.parseInt(a[1]));
        }
    }

    private static void reset() {
        // Only keys that differ are written, so a reset on defaults changes nothing.
        for (Config.Key k : Config.Key.values())
            if (Config.get(k) != k.def) Config.set(k, k.def);
    }

    /**
     * Builds "json=value " for every key in enum order. Two snapshots are equal only if every
     * option matches.
     */
    private static String values() {
        StringBuilder b = new StringBuilder();
        for (Config.Key k : Config.Key.values()) b.append(k.json).append('=').append(Config.get(k)).append(' ');
        return b.toString();
    }

    private static String file() {
        try {
            // Whitespace is removed so checks can match "key":value compactly. A read failure
            // returns "", so every contains check fails.
            return Files.readString(Config.file()).replaceAll("\\s", "");
        } catch (IOException e) {
            return "";
        }
    }

    /** A scale change needs the screen resized to have an effect. */
    private static void gui(Minecraft mc, int scale) {
        mc.f_91066_.m_231928_().m_231514_(scale);
        UiInput.resize(mc);
    }

    private static void capture(Script s, String name) {
        // Waits up to 60 for the single frame to finish writing before the script moves on.
        s.run(mc -> SelfTest.startCapture(name, 1))
                .until("ui: frame " + name + " written", 60, mc -> !SelfTest.capturing());
    }

    private static ProfetSettingsScreen hub(Minecraft mc) {
        // The current screen must be the hub, or the cast throws.
        return (ProfetSettingsScreen) mc.f_91080_;
    }

    private static List<Button> golems(Minecraft mc) {
        List<Button> out = new ArrayList<>();
        for (var w : mc.f_91080_.m_6702_())
            if (w instanceof Button b && b.getClass().getSimpleName().equals("GolemButton")) out.add(b);
        return out;
    }

    // Input

    private static void click(Minecraft mc, int guiX, int guiY) {
        UiInput.click(mc, guiX, guiY);
    }

    /**
     * Reveals the row for a setting and clicks its control at frac along it.
     */
    private static void click(Script s, String key, float frac) {
        s.run(mc -> hub(mc).debugRevealRow(key)).waitTicks(4)
                .run(mc -> {
                    int[] p = hub(mc).debugPoint(key, frac);
                    // A null point means the row has no control at that key, so the scene throws
                    // instead of clicking nowhere.
                    if (p == null) throw new IllegalStateException("no control for " + key);
                    click(mc, p[0], p[1]);
                }).waitTicks(15);
    }

    private static void press(Minecraft mc, int[] p) {
        // The press and release land on the same point, which counts as one click.
        if (p == null) throw new IllegalStateException("nothing to press");
        hub(mc).debugPress(p[0], p[1]);
        hub(mc).debugRelease(p[0], p[1]);
    }

    /** Timber's option values as the hub holds them. */
    @SuppressWarnings("unused")
    private static List<Object> values(ProfetSettingsScreen hub) {
        List<Object> out = new ArrayList<>();
        for (ModDef m : hub.debugMods())
            if (m.id.equals("vanilla_timber"))
                for (Setting o : m.all()) out.add(o.get.get());
        return out;
    }
}
