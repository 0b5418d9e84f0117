/*
 * Builds the in-game self-test script: it first creates and loads a fresh survival world, then
 * appends the scenes chosen by the vanilla_timber.selftest.scene property. Each scene queues steps
 * on a Script (client runs, server runs, tick waits, frame captures, waits on a condition, and
 * checks that return null on success or a failure message), so values shared between steps live in
 * one-element arrays and lists captured by the lambdas. Scenes plant trees from mcfunction
 * resources, chop them as the first player, and watch the result through two hooks:
 * SelfTest.frameHook on each client frame and Fall.probe on each server fall tick. The readings
 * are compared with the FIXES rows, with each other or with limits, then passed to SelfTest.record
 * or written under the vanilla_timber.selftest directory.
 */
package io.github.evmefen.vanillatimber.selftest;

import com.google.gson.JsonParser;

import io.github.evmefen.vanillatimber.client.ClientFalls;
import io.github.evmefen.vanillatimber.client.GroundShadow;
import io.github.evmefen.vanillatimber.core.FallSpec;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Fall;
import io.github.evmefen.vanillatimber.server.Falls;
import io.github.evmefen.vanillatimber.server.Tree;
import io.github.evmefen.vanillatimber.server.Viewers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The in-game self-test scenes, picked by the vanilla_timber.selftest.scene property.
 */
final class Scenarios {
    private Scenarios() {}

    /**
     * Steps run in the order they are queued, so the world-creation steps always come first and
     * the scenes follow in the order of the if statements below, not the order named in the
     * property.
     */
    static Script build() {
        Script s = new Script();
        // The current time in the world name gives each run its own save folder, and the fixed
        // seed 42 keeps generation the same between runs; the preset is looked up through the
        // registry access handed to the callback.
        s.run(mc -> mc.m_231466_().m_233157_("vanilla_timbertest-" + System.currentTimeMillis(),
                new LevelSettings("vanilla_timbertest", GameType.SURVIVAL, false,
                        Difficulty.PEACEFUL, true, freshRules(), WorldDataConfiguration.f_244649_),
                new WorldOptions(42L, false, false),
                access -> access.m_175515_(Registries.f_256729_)
                        .m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_()))
                .until("world to load", 2400, mc -> mc.f_91074_ != null && mc.f_91073_ != null
                        && mc.f_91080_ == null)
                .waitTicks(40)
                .check("world loaded", mc -> mc.f_91074_.m_6084_() ? null : "player not alive");
        // Every scene except compare and ui is chosen by substring, so a comma list such as
        // "smoke,fall" works, and one name can pull in others: "perfmeshoff" also contains
        // "perfmesh" and "mesh", so it turns the ground shadow off and then runs both mesh and
        // perfMesh. The default "all" runs smoke, scan, fall, mesh and sync only.
        String only = System.getProperty("vanilla_timber.selftest.scene", "all");
        // compare must be the whole property value; its fixture name comes from
        // vanilla_timber.selftest.groups instead.
        if (only.equals("compare")) compare(s);
        if (only.contains("capture")) capture(s);
        if (only.equals("all") || only.contains("smoke")) smoke(s);
        if (only.equals("all") || only.contains("scan")) scan(s);
        if (only.equals("all") || only.contains("fall")) fall(s);
        // Sets the style through the mod's own command before running the fall scene a second
        // time, then sets it back to 0, so the scenes queued after it see the default style again.
        if (only.contains("poof")) {
            s.server(server -> server.m_129892_().m_230957_(server.m_129893_().m_81324_(), "timber config style 1"));
            fall(s); // the fall scene again, with style 1
            s.server(server -> server.m_129892_().m_230957_(server.m_129893_().m_81324_(), "timber config style 0"));
        }
        if (only.equals("all") || only.contains("mesh")) mesh(s);
        if (only.equals("all") || only.contains("sync")) sync(s);
        // Splitting on commas makes ui match only as a whole entry, unlike the substring tests
        // around it.
        if (java.util.Arrays.asList(only.split(",")).contains("ui")) UiScenes.add(s);
        // Queued ahead of perfMesh, so the flag is already off when the perfmesh runs begin.
        if (only.contains("perfmeshoff")) s.run(mc -> GroundShadow.on = false);
        if (only.contains("perfmesh")) perfMesh(s);
        if (only.contains("parity")) {
            // Parity reads its own group list; the wait allows 20 * 3600 ticks, one hour at 20
            // ticks per second, before the until step gives up.
            String groups = System.getProperty("vanilla_timber.selftest.groups", "all");
            s.server(server -> Parity.begin(server, groups))
                    .until("parity groups", 20 * 3600, mc -> Parity.finished());
        }
        return s;
    }

    private static GameRules freshRules() {
        return new GameRules();
    }

    /**
     * One expected scan result per tree: name labels the checks, file is the fixture resource, dx
     * shifts the planting column east of x = 8, the middle fields are compared one for one with
     * the FallSpec of the scanned tree, and px, py, pz are the pivot in thousandths of a block.
     */
    record Fix(String name, String file, int dx, int hit, int dur, int h, double amp,
            int km, double fd, int ft, int dr, int rs, int px, int py, int pz) {}

    /** Expected scan results for the hand-built fixtures; the pivot is in thousandths of a block. */
    static final Fix[] FIXES = {
        new Fix("oak", "oak_c", 0, 93, 11, 7, 10.8, 4, 1.00, 1, 0, 2, 8908, -58998, 8772),
        new Fix("birch", "birch_a", 48, 93, 12, 8, 9.45, 5, 1.00, 1, 0, 3, 8908, -58998, 8772),
        new Fix("spruce", "spruce_b", 96, 90, 21, 26, 2.90, 24, 0.00, 1, 0, 9, 9824, -59998, 9550),
    };

    /**
     * Rebuilds the planting box and runs the fixture's lines from a command source at the base-log
     * position (x, -60, 8), so the fixture's ~ coordinates are relative to that block. For x = 8
     * the box spans x 0..35 and z -12..28.
     */
    static void plant(MinecraftServer server, String file, int x) {
        var root = server.m_129893_().m_81324_();
        // The two %d slots take the bottom and top y of each fill, so one template serves the
        // floor layer and both air layers.
        String box = (x - 8) + " %d -12 " + (x + 27) + " %d 28 ";
        server.m_129892_().m_230957_(root, "fill " + String.format(box, -61, -61) + "minecraft:grass_block");
        // Air is cleared in two fills: one fill over y -60..-30 would cover 36 * 41 * 31 = 45756
        // blocks, above the vanilla default fill limit of 32768, while these cover 22140 and
        // 23616.
        server.m_129892_().m_230957_(root, "fill " + String.format(box, -60, -46) + "minecraft:air");
        server.m_129892_().m_230957_(root, "fill " + String.format(box, -45, -30) + "minecraft:air");
        var src = root.m_81348_(new Vec3(x, -60, 8));
        try (InputStream in = Scenarios.class.getResourceAsStream("/selftest/trees/" + file + ".mcfunction")) {
            // Lines are split on newline only; a trailing carriage return is dropped by the trim
            // in fixtureLine.
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.isBlank()) continue;
                // lines ending in " strict" are run with " replace" instead
                server.m_129892_().m_230957_(src, fixtureLine(line));
            }
        } catch (IOException e) {
            throw new IllegalStateException("fixture " + file, e);
        }
    }

    /**
     * Trims the line, then swaps a trailing " strict" for " replace", keeping the space: "setblock
     * ~0 ~1 ~0 minecraft:stone strict" becomes "setblock ~0 ~1 ~0 minecraft:stone replace". Any
     * other line is only trimmed.
     */
    static String fixtureLine(String line) {
        String s = line.trim();
        if (s.endsWith(" strict")) s = s.substring(0, s.length() - "strict".length()) + "replace";
        return s;
    }

    /** Breaks the base log at (x, -60, 8) as the first player, with an axe in hand. */
    static void chop(MinecraftServer server, int x) {
        // Needs at least one connected player; the item is placed in the main hand before the
        // break so the break is made holding it.
        var p = server.m_6846_().m_11314_().get(0);
        p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(Items.f_42396_));
        // yaw -90, pitch 20
        p.m_146922_(-90.0f);
        p.m_146926_(20.0f);
        // The break happens at once on the server, so the steps after a chop can already read
        // Falls.last or Falls.lastFall, which the scenes clear just before planting.
        p.f_8941_.m_9280_(new net.minecraft.core.BlockPos(x, -60, 8));
    }

    /** The worldgen features the capture scene places. */
    static final String[] FEATURES = {"oak", "fancy_oak", "birch", "super_birch_bees",
            "spruce", "pine", "mega_spruce", "mega_pine", "jungle_tree", "mega_jungle_tree",
            "acacia", "dark_oak", "cherry", "pale_oak", "pale_oak_creaking", "azalea_tree",
            "mangrove", "tall_mangrove", "swamp_oak", "red_poplar", "orange_poplar",
            "yellow_poplar"};
    /** A property's value as its serialized name. */
    static <T extends Comparable<T>> String propValue(BlockState s, Property<T> p) {
        // The type parameter ties the value read from the state to the property's own type, which
        // the name lookup needs.
        return p.m_6940_(s.m_61143_(p));
    }

    /**
     * Writes the block id followed by its properties sorted by name, as in "id[a=x,b=y]", so the
     * same state always gives the same text whatever order the properties come in; a block without
     * properties gets no brackets.
     */
    static String stateString(BlockState s) {
        StringBuilder sb = new StringBuilder(BuiltInRegistries.f_256975_.m_7981_(s.m_60734_()).toString());
        List<Property<?>> props = new ArrayList<>(s.m_61147_());
        props.sort(Comparator.comparing(Property::m_61708_));
        for (int i = 0; i < props.size(); i++) {
            sb.append(i == 0 ? '[' : ',').append(props.get(i).m_61708_()).append('=')
                    .append(propValue(s, props.get(i)));
        }
        return props.isEmpty() ? sb.toString() : sb.append(']').toString();
    }

    /** The lowest log in the origin column between y -60 and -53, or null. */
    static BlockPos baseLog(ServerLevel level) {
        // Climbs from -60, so the first match is the lowest log; the column is fixed at x = 8, z =
        // 8, where plant and capture put the base.
        for (int y = -60; y <= -53; y++) {
            BlockPos q = new BlockPos(8, y, 8);
            if (level.m_8055_(q).m_204336_(net.minecraft.tags.BlockTags.f_13106_)) return q;
        }
        return null;
    }

    /** Plants the fixture named by vanilla_timber.selftest.groups, captures its fall and
     * writes the client clock for every captured frame to times.txt. */
    private static void compare(Script s) {
        // The fixture is planted at the origin column, and the teleport below faces it from the
        // south.
        int x = 8;
        StringBuilder times = new StringBuilder();
        // Hides the HUD first so the captured frames show only the world.
        s.run(MpHost::hideHud)
                .server(server -> {
                    var root = server.m_129893_().m_81324_();
                    server.m_129892_().m_230957_(root, "forceload add -64 -64 64 64");
                    server.m_129892_().m_230957_(root, "time set 11000");
                    server.m_129892_().m_230957_(root, "weather clear");
                    // The groups property is reused here as the fixture file name.
                    plant(server, System.getProperty("vanilla_timber.selftest.groups"), x);
                    server.m_129892_().m_230957_(root,
                            "tp @p 8.5 -60 22.5 facing 13.5 -55.8 7");
                })
                .waitTicks(300)
                .server(server -> server.m_129892_().m_230957_(
                        server.m_129893_().m_81324_(), "kill @e[type=!minecraft:player]"))
                .waitTicks(20)
                .run(mc -> SelfTest.frameHook = m -> {
                    if (SelfTest.captureIndex() < 0) return;
                    times.append(SelfTest.captureIndex()).append(' ')
                            .append(ClientFalls.now()).append('\n');
                })
                .capture("compare", 480)
                .waitTicks(20)
                .server(server -> chop(server, x))
                .until("compare capture", 2400, mc -> !SelfTest.capturing())
                .check("compare times", mc -> {
                    // The write happens only after the capture has ended; an IO failure becomes
                    // the check's failure message.
                    try {
                        java.nio.file.Files.writeString(java.nio.file.Path
                                .of(System.getProperty("vanilla_timber.selftest"), "times.txt"),
                                times.toString());
                        return null;
                    } catch (IOException e) {
                        return e.toString();
                    }
                });
    }

    /** Places every feature at the origin column on a cleared area, up to four tries until
     * a log stands there, and dumps the result as setblock lines relative to the base log. */
    private static void capture(Script s) {
        // Forceloads the whole clearing area so placement and the later dump never run in unloaded
        // chunks.
        s.server(server -> server.m_129892_()
                .m_230957_(server.m_129893_().m_81324_(), "forceload add -16 -16 48 48"));
        for (String f : FEATURES) {
            // A one-element array so the server lambda can record the try count for the dump step
            // queued after it.
            int[] tries = {0};
            s.server(server -> {
                var level = server.m_129783_();
                var src = server.m_129893_().m_81324_().m_81348_(new Vec3(8, -60, 8));
                // A feature may not grow on a given try, so the area is cleared and the feature
                // placed again up to four times. If all four fail the loop leaves tries[0] at 5,
                // which is why the failure message clamps it with Math.min.
                for (tries[0] = 1; tries[0] <= 4; tries[0]++) {
                    // Resets x and z -12..28 from y -61 to -20: the bottom layer becomes the same
                    // floor block plant lays and the rest becomes air, undoing the previous
                    // feature.
                    for (BlockPos q : BlockPos.m_121976_(-12, -61, -12, 28, -20, 28)) {
                        level.m_7731_(q, q.m_123342_() == -61 ? Blocks.f_50440_.m_49966_()
                                : Blocks.f_50016_.m_49966_(), 18);
                    }
                    // The source sits at (8, -60, 8), so the feature is placed on the origin
                    // column where baseLog looks for a log.
                    server.m_129892_().m_230957_(src, "place feature minecraft:" + f);
                    if (baseLog(level) != null) break;
                }
            }).waitTicks(40)
            .server(server -> {
                var level = server.m_129783_();
                BlockPos base = baseLog(level);
                if (base == null) {
                    SelfTest.record("capture " + f, false,
                            "no log in the origin column after " + Math.min(tries[0], 4) + " tries");
                    return;
                }
                // Each captured block becomes one setblock line relative to the base log, ending
                // in " strict", which plant turns into " replace" when the fixture is loaded.
                List<String> lines = new ArrayList<>();
                int logs = 0, leaves = 0, other = 0, below = 0;
                // the layer under the base is kept except for grass
                for (BlockPos q : BlockPos.m_121976_(-12, base.m_123342_() - 1, -12, 28, -20, 28)) {
                    BlockState st = level.m_8055_(q);
                    if (st.m_60795_()) continue;
                    if (q.m_123342_() < base.m_123342_() && st.m_60713_(Blocks.f_50440_)) continue;
                    // Below the base every block counts as below whatever it is; at or above the
                    // base the tag decides among logs, leaves and other.
                    if (q.m_123342_() < base.m_123342_()) below++;
                    else if (st.m_204336_(net.minecraft.tags.BlockTags.f_13106_)) logs++;
                    else if (st.m_204336_(net.minecraft.tags.BlockTags.f_13035_)) leaves++;
                    else other++;
                    lines.add("setblock ~" + (q.m_123341_() - base.m_123341_())
                            + " ~" + (q.m_123342_() - base.m_123342_())
                            + " ~" + (q.m_123343_() - base.m_123343_())
                            + " " + stateString(st) + " strict");
                }
                try {
                    java.nio.file.Files.writeString(java.nio.file.Path.of(
                            System.getProperty("vanilla_timber.selftest"), "f_" + f + ".mcfunction"),
                            String.join("\n", lines) + "\n");
                } catch (IOException e) {
                    SelfTest.record("capture " + f, false, e.toString());
                    return;
                }
                // The capture passes only if at least one log was dumped; leaves, other blocks and
                // blocks below the base are only reported.
                SelfTest.record("capture " + f, logs > 0,
                        "try " + tries[0] + ", base y " + base.m_123342_()
                        + ", " + logs + " logs, " + leaves + " leaves, " + other + " other, "
                        + below + " below base");
            });
        }
    }

    /** The hand-built fixtures plus every captured feature that has a .start.json with its
     * expected values. */
    static List<Fix> scanFixes() {
        // Starts from a mutable copy of the hand-built rows and adds one row for each feature
        // whose .start.json resource exists; features without one are skipped.
        List<Fix> all = new ArrayList<>(List.of(FIXES));
        for (String f : FEATURES) {
            try (InputStream in = Scenarios.class.getResourceAsStream("/selftest/trees/f_" + f + ".start.json")) {
                if (in == null) continue;
                var o = JsonParser.parseString(
                        new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                var p = o.getAsJsonArray("pos");
                // Converts the JSON's integer units to this record's: hit is integer-divided by
                // 100, b over 100 becomes amp, fd is divided by 1000, and pos is rounded to
                // thousandths, so hit 9300 gives 93 and a pos x of 8.908 gives 8908. dx is 0, so
                // every captured feature is planted at x = 8.
                all.add(new Fix("f_" + f, "f_" + f, 0, o.get("hit").getAsInt() / 100,
                        o.get("dur").getAsInt(), o.get("h").getAsInt(),
                        o.get("b").getAsDouble() / 100.0, o.get("km").getAsInt(),
                        o.get("fd").getAsDouble() / 1000.0, o.get("ft").getAsInt(),
                        o.get("dr").getAsInt(), o.get("rs").getAsInt(),
                        (int) Math.round(p.get(0).getAsDouble() * 1000.0),
                        (int) Math.round(p.get(1).getAsDouble() * 1000.0),
                        (int) Math.round(p.get(2).getAsDouble() * 1000.0)));
            } catch (IOException e) {
                throw new IllegalStateException("start of " + f, e);
            }
        }
        return all;
    }

    /** Plants and chops every scan fixture and checks the scanned tree against its row. */
    private static void scan(Script s) {
        // The forceloaded span reaches x 160, wide enough for the fixtures at dx 48 and 96 and
        // their planting boxes.
        s.server(server -> server.m_129892_().m_230957_(server.m_129893_().m_81324_(),
                "forceload add -16 -16 160 32"));
        for (Fix f : scanFixes()) {
            // Clearing Falls.last first means the found check fails rather than reading the
            // previous fixture's tree if this chop scans nothing.
            s.server(server -> { Falls.last = null; plant(server, f.file, 8 + f.dx); })
                    .waitTicks(5)
                    .server(server -> chop(server, 8 + f.dx))
                    .check("scan " + f.name + " found",
                            mc -> Falls.last != null ? null : "no tree scanned")
                    .check("scan " + f.name + " pivot", mc -> {
                        Tree t = Falls.last;
                        if (t == null) return "no tree";
                        // Pivots are stored for x = 8, so the column shift is added in
                        // thousandths: birch at dx 48 expects 8908 + 48000 = 56908. The y and z
                        // pivots and bin 27 are expected unchanged.
                        int px = f.px + f.dx * 1000;
                        return t.px() == px && t.py() == f.py && t.pz() == f.pz && t.bin() == 27 ? null
                                : "pivot " + t.px() + "," + t.py() + "," + t.pz() + " bin " + t.bin()
                                + ", 1.3.6 " + px + "," + f.py + "," + f.pz + " bin 27";
                    })
                    .check("scan " + f.name + " spec", mc -> {
                        Tree t = Falls.last;
                        if (t == null) return "no tree";
                        FallSpec p = t.spec();
                        // Integers must match exactly; amp may differ by under 0.006 and fd by
                        // under 1e-9.
                        boolean ok = p.h() == f.h
                                && p.hit() == f.hit && p.dur() == f.dur
                                && Math.abs(p.amp() - f.amp) < 0.006 && p.km() == f.km
                                && Math.abs(p.fd() - f.fd) < 1e-9 && p.ft() == f.ft
                                && p.dr() == f.dr && p.rs() == f.rs;
                        return ok ? null : p + " vs 1.3.6 h=" + f.h + " hit=" + f.hit
                                + " dur=" + f.dur + " amp=" + f.amp + " km=" + f.km
                                + " fd=" + f.fd + " ft=" + f.ft + " dr=" + f.dr + " rs=" + f.rs;
                    })
                    .check("scan " + f.name + " ring mask", mc -> {
                        Tree t = Falls.last;
                        if (t == null) return "no tree";
                        // Every ring in the mask must hold a log, and the mask must have km + 1
                        // entries, so oak with km 4 needs five rings.
                        for (boolean b : t.logRings()) if (!b)
                            return "ring without a log: " + java.util.Arrays.toString(t.logRings());
                        return t.logRings().length == f.km + 1 ? null
                                : "mask length " + t.logRings().length;
                    });
            // Rows with dx 0, oak and every captured feature, share the column at x = 8; each of
            // them is followed by a 100-tick wait before the next row is planted.
            if (f.dx == 0) s.waitTicks(100);
        }
    }

    /** Sea lantern walls and a roof around the planting box. */
    static void light(MinecraftServer s, int x) {
        // Each wall sits one block outside the planting box (x - 8..x + 27, z -12..28), and the
        // roof at y -29 sits just above the highest cleared layer at -30.
        var root = s.m_129893_().m_81324_();
        String[] walls = {
                (x - 9) + " -60 -13 " + (x - 9) + " -30 29",   // west
                (x + 28) + " -60 -13 " + (x + 28) + " -30 29", // east
                (x - 9) + " -60 -13 " + (x + 28) + " -30 -13", // north
                (x - 9) + " -60 29 " + (x + 28) + " -30 29",   // south
                (x - 9) + " -29 -13 " + (x + 28) + " -29 29",  // roof
        };
        for (String w : walls) s.m_129892_().m_230957_(root, "fill " + w + " minecraft:sea_lantern");
    }

    /** The block displays in the client level. */
    static int clientDisplays(net.minecraft.client.Minecraft mc) {
        // Counts BlockDisplay entities in the client level, any fall's or not; mesh expects 0
        // during its falls.
        int c = 0;
        for (var e : mc.f_91073_.m_104735_())
            if (e instanceof net.minecraft.world.entity.Display.BlockDisplay) c++;
        return c;
    }

    /** Nearest-rank percentile over a copy. */
    static double percentile(List<Double> v, double q) {
        // Sorts a copy, so the caller's list keeps its order, and picks index floor(q * (n - 1) +
        // 0.5). With five values q 0.5 gives index 2, q 0.95 gives floor(4.3) = 4, the largest; an
        // empty list gives NaN.
        if (v.isEmpty()) return Double.NaN;
        List<Double> s = new ArrayList<>(v);
        Collections.sort(s);
        return s.get(Math.min(s.size() - 1, (int) Math.floor(q * (s.size() - 1) + 0.5)));
    }

    /** Chops each fixture and checks that the baked mesh is drawn for the whole fall, that
     * no displays are spawned, that both sides share the timeline, and records frame times. */
    private static void mesh(Script s) {
        s.waitTicks(40)
                .server(server -> server.m_129892_().m_230957_(server.m_129893_().m_81324_(),
                        "forceload add -16 -16 160 32"));
        // Viewers.local must already know the first player from its Hello before the scene relies
        // on mesh payloads being sent to it.
        s.check("mesh hello reached the server", mc -> {
            var p = mc.m_91092_().m_6846_().m_11314_().get(0);
            return Viewers.local(p) ? null : "no Hello from " + p.m_7755_().getString();
        });
        for (Fix f : FIXES) {
            int x = 8 + f.dx;
            // Synchronized lists because the frame hook adds on the client's render side while
            // later steps read them.
            List<double[]> frames = Collections.synchronizedList(new ArrayList<>());
            List<Double> ms = Collections.synchronizedList(new ArrayList<>());
            int[] serverDisplays = {0};
            int[] clientMax = {0};
            // -1 means the server fall has not reached its timeline end; the probe sets it to the
            // fall tick once it does.
            int[] end = {-1};
            s.server(server -> {
                Falls.lastFall = null;
                plant(server, f.file, x);
                light(server, x);
                var root = server.m_129893_().m_81324_();
                // Items left from the previous row are removed so they do not show up in the
                // frames.
                server.m_129892_().m_230957_(root, "kill @e[type=item]");
                server.m_129892_().m_230957_(root, "tp @p " + (x - 4.5) + " -60 21.8 facing " + (x + 3) + " -55 10");
            })
            .waitTicks(30)
            .run(mc -> {
                ClientFalls.last = null;
                // spent is read and zeroed on every frame below, so each entry is the mesh cost of
                // that one frame; the zero here drops whatever built up before the hook was set.
                ClientFalls.spent = 0;
                SelfTest.frameHook = m -> {
                    final double p = ClientFalls.drawnPitch();
                    long ns = ClientFalls.spent;
                    ClientFalls.spent = 0;
                    // Frames where no mesh is drawn give a NaN pitch and add nothing, so frames
                    // and ms cover only the drawn part of the fall; the display count is taken on
                    // every frame.
                    if (!Double.isNaN(p)) {
                        frames.add(new double[]{ClientFalls.now(), p, ClientFalls.drawnTau()});
                        ms.add(ns / 1e6);
                    }
                    clientMax[0] = Math.max(clientMax[0], clientDisplays(m));
                };
            })
            .capture("mesh_" + f.name, 240)
            .server(server -> {
                // Runs on every server fall tick: it keeps the most displays any tick had, and
                // sets end only on a tick where n has reached the timeline end.
                Fall.probe = fl -> {
                    serverDisplays[0] = Math.max(serverDisplays[0], fl.displays());
                    end[0] = fl.n >= fl.tl.end ? fl.n : -1;
                };
                chop(server, x);
            })
            .until("mesh " + f.name + " payload", 100, mc -> ClientFalls.last != null)
            .check("mesh " + f.name + " payload", mc -> {
                TreeFall msg = ClientFalls.last;
                Fall fl = Falls.lastFall;
                if (fl == null) return "no fall on the server";
                // The server tree may hold air parts, so only non-air parts are counted against
                // the payload's block count.
                long solid = fl.tree.parts().stream().filter(p -> !p.state().m_60795_()).count();
                // The payload must carry one block per non-air part of the server tree, step equal to
                // 0, and the same fall id.
                return msg.blocks() == solid && msg.step() == 0 && msg.id() == fl.id ? null
                        : msg.blocks() + " blocks (server " + solid + "), e " + msg.step()
                        + ", id " + msg.id() + " vs " + fl.id;
            })
            .check("mesh " + f.name + " same timeline", mc -> {
                // The client timeline must equal the server's exactly: the same end, leavesGone
                // and popTick, then every per-tick array value from 0 through end compared with
                // !=, so even a rounding difference fails the check.
                Timeline a = ClientFalls.timeline();
                Timeline b = Falls.lastFall.tl;
                if (a == null) return "no client fall";
                if (a.end != b.end || a.leavesGone != b.leavesGone
                        || !java.util.Arrays.equals(a.popTick, b.popTick)) {
                    return "end " + a.end + "/" + b.end + " leaves " + a.leavesGone + "/" + b.leavesGone;
                }
                for (int i = 0; i <= a.end; i++) {
                    if (a.p[i] != b.p[i] || a.bn[i] != b.bn[i] || a.gy[i] != b.gy[i] || a.dy[i] != b.dy[i])
                        return "frame " + i + " differs";
                }
                return null;
            })
            .check("mesh " + f.name + " baked", mc -> ClientFalls.quads() > 0 ? null : "no quads")
            .until("mesh " + f.name + " to finish", 30 * 20, mc -> end[0] >= 0)
            .waitTicks(30)
            .run(mc -> SelfTest.frameHook = null)
            .server(server -> Fall.probe = null)
            .check("mesh " + f.name + " no displays", mc ->
                    serverDisplays[0] == 0 && clientMax[0] == 0 ? null
                            : "server spawned " + serverDisplays[0]
                            + ", client saw " + clientMax[0])
            .check("mesh " + f.name + " drawn to the slam", mc -> {
                // The drawn mesh must reach within 0.5 of the spec's hit pitch; with no frames the
                // max is NaN and the comparison fails.
                double max = frames.stream().mapToDouble(r -> r[1]).max().orElse(Double.NaN);
                double hit = Falls.lastFall.tl.spec.hit();
                return max >= hit - 0.5 ? null
                        : "max pitch " + max + ", hit " + hit + ", " + frames.size() + " frames";
            })
            .check("mesh " + f.name + " gone at the end", mc -> {
                double last = frames.isEmpty() ? Double.NaN : frames.get(frames.size() - 1)[2];
                int e = Falls.lastFall.tl.end;
                // With end 40 the last drawn tau must fall in [37.8, 39), and no client fall may
                // still be active. An empty frame list gives NaN, which fails both comparisons.
                return ClientFalls.active() == 0 && last < e - 1 && last >= e - 2.2 ? null
                        : "active " + ClientFalls.active() + ", last drawn tau " + last
                        + " (end " + e + ")";
            })
            .run(mc -> SelfTest.record("mesh " + f.name + " frame ms", true,
                    String.format(Locale.ROOT, "p50 %.3f p95 %.3f max %.3f over %d frames, %d quads, bake %.2f ms",
                            percentile(ms, 0.5), percentile(ms, 0.95), percentile(ms, 1.0),
                            ms.size(), ClientFalls.quads(), ClientFalls.bakeNanos / 1e6)));
        }
    }

    /** Fells one big oak four times and records bake and frame times; run 0 is left out
     * of the summaries. */
    private static void perfMesh(Script s) {
        // Raises the mod's caps so the large trunk below is scanned as one tree, and stops random
        // ticks for the repeated runs.
        s.waitTicks(40).server(server -> {
            var root = server.m_129893_().m_81324_();
            for (String c : new String[]{
                    "timber config max_logs 1024", "timber config max_blocks 1200",
                    "timber config display_cap 4000", "gamerule randomTickSpeed 0",
                    "forceload add -16 -16 160 32"})
                server.m_129892_().m_230957_(root, c);
        });
        // Only bake needs a synchronized list; the per-run summaries are added from a single run
        // step at the end of each run.
        List<Double> bake = Collections.synchronizedList(new ArrayList<>());
        List<Double> frameMean = new ArrayList<>();
        List<Double> frameP50 = new ArrayList<>();
        List<Double> frameP95 = new ArrayList<>();
        List<Double> frameMax = new ArrayList<>();
        List<Double> wholeP50 = new ArrayList<>();
        List<Double> wholeP95 = new ArrayList<>();
        int[] quads = {0};
        int[] blocks = {0};
        // Four runs of the same tree; k is an effectively final copy of the loop counter for the
        // lambdas.
        for (int k0 = 0; k0 < 4; k0++) {
            int k = k0;
            int x = 8;
            List<Double> ms = Collections.synchronizedList(new ArrayList<>());
            List<Double> whole = Collections.synchronizedList(new ArrayList<>());
            long[] lastNs = {0};
            int[] end = {-1};
            s.server(server -> {
                Falls.lastFall = null;
                var root = server.m_129893_().m_81324_();
                // a 3x3 oak trunk with a leaf block around its top
                String box = (x - 12) + " %d -4 " + (x + 16) + " %d 20 ";
                server.m_129892_().m_230957_(root, "fill " + String.format(box, -61, -61) + "minecraft:grass_block");
                server.m_129892_().m_230957_(root, "fill " + String.format(box, -60, -30) + "minecraft:air");
                // A 3 x 3 trunk at x 7..9, z 7..9 from y -60 to -37, 216 logs. The leaf fill
                // covers x 4..13, y -45..-35, z 3..13, 1210 positions, but replaces only air, so
                // the 81 trunk blocks inside it stay logs and 1129 leaves are placed.
                server.m_129892_().m_230957_(root, "fill " + (x - 1) + " -60 7 " + (x + 1) + " -37 9 minecraft:oak_log");
                server.m_129892_().m_230957_(root, "fill " + (x - 4) + " -45 3 " + (x + 5) + " -35 13 minecraft:oak_leaves[persistent=false,distance=7] replace minecraft:air");
                light(server, x);
                server.m_129892_().m_230957_(root, "kill @e[type=item]");
                server.m_129892_().m_230957_(root, "tp @p " + (x - 6.5) + " -60 24 facing " + (x + 3) + " -45 8");
            }).waitTicks(30)
            .run(mc -> {
                ClientFalls.last = null;
                ClientFalls.spent = 0;
                // ms keeps each drawn frame's mesh cost; whole keeps the wall-clock time between
                // consecutive frames, added only when the mesh is drawn and an earlier frame has
                // set lastNs.
                SelfTest.frameHook = m -> {
                    final double p = ClientFalls.drawnPitch();
                    long ns = ClientFalls.spent;
                    ClientFalls.spent = 0;
                    long now = System.nanoTime();
                    if (!Double.isNaN(p)) {
                        ms.add(ns / 1e6);
                        if (lastNs[0] > 0) whole.add((now - lastNs[0]) / 1e6);
                    }
                    lastNs[0] = now;
                };
            })
            // only the last run captures the whole fall
            .capture("perfmesh_" + k, k == 3 ? 300 : 1)
            .server(server -> {
                Fall.probe = fl -> end[0] = fl.n >= fl.tl.end ? fl.n : -1;
                chop(server, x);
            })
            .until("perfmesh " + k + " payload", 100, mc -> ClientFalls.last != null)
            .until("perfmesh " + k + " to finish", 60 * 20, mc -> end[0] >= 0)
            .waitTicks(20)
            .run(mc -> {
                SelfTest.frameHook = null;
                TreeFall msg = ClientFalls.last;
                // blocks and quads are overwritten by each run, so the checks after the loop use
                // run 3's values.
                blocks[0] = msg == null ? 0 : msg.blocks();
                quads[0] = ClientFalls.quads();
                SelfTest.record("perfmesh " + k + " raw", true,
                        String.format(Locale.ROOT, "%d blocks, bake %.2f ms, frame p50 %.3f p95 %.3f max %.3f over %d frames",
                                blocks[0], ClientFalls.bakeNanos / 1e6,
                                percentile(ms, 0.5), percentile(ms, 0.95), percentile(ms, 1.0),
                                ms.size()));
                // bake and the frame figures come from runs 1 to 3, the three values behind
                // "median of 3" in the checks.
                if (k > 0) { // run 0 is left out of the summaries
                    bake.add(ClientFalls.bakeNanos / 1e6);
                    frameMean.add(ms.stream().mapToDouble(Double::doubleValue).average().orElse(0.0));
                    frameP50.add(percentile(ms, 0.5));
                    frameP95.add(percentile(ms, 0.95));
                    frameMax.add(percentile(ms, 1.0));
                    // The whole-frame lists hold only runs 1 and 2, as the summary title says.
                    if (k != 3) { // the capturing run is left out of the whole-frame summary
                        wholeP50.add(percentile(whole, 0.5));
                        wholeP95.add(percentile(whole, 0.95));
                    }
                }
                SelfTest.record("perfmesh " + k + " whole frame", true,
                        String.format(Locale.ROOT, "p50 %.2f p95 %.2f max %.2f ms over %d frames",
                                percentile(whole, 0.5), percentile(whole, 0.95),
                                percentile(whole, 1.0), whole.size()));
            })
            .server(server -> Fall.probe = null);
        }
        s.check("perfmesh: big tree fell (>= 1300 blocks)", mc ->
                blocks[0] >= 1300 ? null : blocks[0] + " blocks")
                .check("perfmesh: bake <= 10 us per block warm (median of 3; PRD 10's 4 ms re-set, Calls link 17)", mc -> {
                    // The median bake in ms times 1000 over blocks gives microseconds per block:
                    // 13 ms for 1300 blocks is exactly 10 and still passes. A run that drew no
                    // payload leaves blocks at 0, so the division does not give a per-block cost.
                    double v = percentile(bake, 0.5);
                    return v * 1000.0 / blocks[0] <= 10.0 ? null
                            : String.format(Locale.ROOT, "bake median %.2f ms for %d blocks = %.1f us per block, %d quads", v, blocks[0], v * 1000.0 / blocks[0], quads[0]);
                })
                .check("perfmesh: mean frame ms scaled to 2000 blocks <= 1 ms (median of 3)", mc -> {
                    // Scales the median mean frame cost linearly to 2000 blocks: 0.6 ms at 1345
                    // blocks becomes 0.6 * 2000 / 1345, about 0.89 ms.
                    double v = percentile(frameMean, 0.5) * 2000.0 / blocks[0];
                    return v <= 1.0 ? null
                            : String.format(Locale.ROOT, "mean %.3f ms for %d blocks (x%.2f to 2000 = %.3f), p95 %.3f, %d quads",
                                    percentile(frameMean, 0.5), blocks[0], 2000.0 / blocks[0], v, percentile(frameP95, 0.5), quads[0]);
                })
                .run(mc -> SelfTest.record("perfmesh summary", true,
                        String.format(Locale.ROOT, "%d blocks, %d quads: bake median %.2f ms (all %s), frame mean %.3f p50 %.3f p95 %.3f max %.3f ms",
                                blocks[0], quads[0], percentile(bake, 0.5), bake,
                                percentile(frameMean, 0.5), percentile(frameP50, 0.5),
                                percentile(frameP95, 0.5), percentile(frameMax, 0.5))))
                .run(mc -> SelfTest.record("perfmesh whole frame (warm runs 1-2, no capture)", true,
                        String.format(Locale.ROOT, "p50 %.2f ms, p95 %.2f ms (runs %s / %s)",
                                percentile(wholeP50, 0.5), percentile(wholeP95, 0.5),
                                wholeP50, wholeP95)));
    }

    /** One display's drawn matrix at partial tick pt, or null without a render state;
     * pitch[0] gets its drawn pitch in degrees. */
    static Matrix4f drawn(Display.BlockDisplay d, float pt, double[] pitch) {
        // Without a render state the display has nothing to draw, so the caller skips it.
        var rs = d.m_276844_();
        if (rs == null) return null;
        // Past pt 1 the transform is taken at full progress; below it the display's own progress
        // at pt picks a point between its previous and target transforms.
        var tr = rs.f_276585_().m_269136_(pt >= 1.0f ? 1.0f : d.m_272147_(pt));
        var pos = d.m_20318_(pt);
        // Yaw and pitch are interpolated separately between the previous and current entity
        // rotations at pt.
        float yr = Mth.m_14189_(pt, d.f_19859_, d.m_146908_());
        float xr = Mth.m_14179_(pt, d.f_19860_, d.m_146909_());
        var l = tr.m_253244_();
        // For a rotation about the x axis held as a quaternion, 2 * atan2(x, w) is its angle: x =
        // sin 15 degrees and w = cos 15 degrees give 30 degrees, which is added to the entity
        // pitch.
        pitch[0] = xr + Math.toDegrees(2.0 * Math.atan2(l.x(), l.w()));
        // Builds the world matrix as translation, then the entity rotation with negated yaw, then
        // the display's own transform; sync maps the block's centre (0.5, 0.5, 0.5) through it.
        return new Matrix4f().translation((float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                .rotateYXZ((float) Math.toRadians(-yr), (float) Math.toRadians(xr), 0.0f)
                .mul(tr.m_252783_());
    }

    /**
     * Takes n xyz triples packed in c and returns the squared distance to the closest one, putting
     * its index in hit[0] when hit is not null. With n 0 it returns Double.MAX_VALUE and leaves
     * hit untouched.
     */
    static double nearest(double[] c, int n, double x, double y, double z, int[] hit) {
        double best = Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            double dx = c[i * 3] - x, dy = c[i * 3 + 1] - y, dz = c[i * 3 + 2] - z;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < best) { best = d; if (hit != null) hit[0] = i; }
        }
        return best;
    }

    /** Compares, frame by frame, the drawn mesh with the block displays on this client:
     * pitch, centre gaps and the mesh tick that best matches the displays. */
    private static void sync(Script s) {
        // Viewers.test is 2 for this scene only and goes back to 0 after the last row.
        s.waitTicks(40).server(server -> {
            server.m_129892_().m_230957_(server.m_129893_().m_81324_(), "forceload add -16 -16 160 32");
            Viewers.test = 2;
        });
        for (Fix f : FIXES) {
            int x = 8 + f.dx;
            List<double[]> frames = Collections.synchronizedList(new ArrayList<>());
            int[] end = {-1};
            s.server(server -> {
                Falls.lastFall = null;
                plant(server, f.file, x);
                light(server, x);
                var root = server.m_129893_().m_81324_();
                server.m_129892_().m_230957_(root, "kill @e[type=item]");
                server.m_129892_().m_230957_(root, "tp @p " + (x - 4.5) + " -60 21.8 facing " + (x + 3) + " -55 10");
            })
            .waitTicks(30)
            .run(mc -> {
                ClientFalls.last = null;
                // Buffers are allocated once for the row and reused on every frame; 4096 entries
                // bound both the mesh centres and the display count, and displays past that are
                // not read.
                double[] mesh = new double[4096 * 3];
                double[] at = new double[4096 * 3];
                double[] pitch = new double[1];
                int[] rings = new int[4096];
                double[] ps = new double[4096];
                double[] dc = new double[4096 * 3];
                org.joml.Vector3f c = new org.joml.Vector3f();
                SelfTest.frameHook = m -> {
                    final double mp = ClientFalls.drawnPitch();
                    // Frames without a drawn mesh add no row.
                    if (Double.isNaN(mp)) return;
                    double tau = ClientFalls.drawnTau();
                    float pt = m.m_91296_();
                    int nm = ClientFalls.centres(mesh);
                    double gap = 0;
                    int nd = 0;
                    for (var e : m.f_91073_.m_104735_()) {
                        if (e instanceof Display.BlockDisplay d && nd < ps.length) {
                            var mat = drawn(d, pt, pitch);
                            if (mat == null) continue;
                            ps[nd] = pitch[0];
                            // Maps the block centre into world space; gap keeps the largest
                            // distance from a display's centre to its nearest mesh centre in this
                            // frame.
                            mat.transformPosition(0.5f, 0.5f, 0.5f, c);
                            if (nm > 0) gap = Math.max(gap, Math.sqrt(nearest(mesh, nm, c.x, c.y, c.z, null)));
                            // Reading the same display again at pt 1 gives where it is heading,
                            // the position matched against the mesh's tick centres below.
                            mat = drawn(d, 1.0f, pitch); // the same display at pt 1
                            mat.transformPosition(0.5f, 0.5f, 0.5f, c);
                            dc[nd * 3] = c.x;
                            dc[nd * 3 + 1] = c.y;
                            dc[nd * 3 + 2] = c.z;
                            nd++;
                        }
                    }
                    double dp = Double.NaN, best = Double.NaN, prog = Double.NaN;
                    int off = 0;
                    if (nd > 0) {
                        double[] sorted = java.util.Arrays.copyOf(ps, nd);
                        java.util.Arrays.sort(sorted);
                        // The middle of the sorted pitches, the upper of the two middles when nd
                        // is even.
                        dp = sorted[nd / 2];
                        // Progress is read from the first display with a render state only and
                        // used for the whole frame.
                        for (var e : m.f_91073_.m_104735_())
                            if (e instanceof Display.BlockDisplay d && d.m_276844_() != null) {
                                prog = d.m_272147_(pt);
                                break;
                            }
                        // the mesh tick among n0, n0 - 1 and n0 + 1 whose centres lie
                        // closest to the displays, ignoring ring -2
                        int n0 = Math.max(0, (int) Math.ceil(tau - 1e-6));
                        int last = ClientFalls.timeline().end;
                        // n0 is tried first, so the neighbouring ticks replace it only when they
                        // fit better.
                        for (int n : new int[]{n0, n0 - 1, n0 + 1}) {
                            if (n < 0 || n > last) continue;
                            int na = ClientFalls.centresAt(n, at, rings);
                            double worst = 0;
                            int[] hit = new int[1];
                            for (int i = 0; i < nd; i++) {
                                double d2 = nearest(at, na, dc[i * 3], dc[i * 3 + 1], dc[i * 3 + 2], hit);
                                // worst is the largest nearest-centre distance over all displays
                                // at tick n, skipping matches that land on a ring -2 centre.
                                if (rings[hit[0]] != -2) worst = Math.max(worst, Math.sqrt(d2));
                            }
                            // A tick must beat the current best by more than 1e-3 to be chosen, so
                            // near-ties keep the earlier try.
                            if (Double.isNaN(best) || worst < best - 1e-3) { best = worst; off = n - n0; }
                        }
                    }
                    // The displays' own drawing time: with tau 12.3, n0 13, off 0 and progress 0.4
                    // it is 13 + 0 - 1 + 0.4 = 12.4.
                    double tauD = nd == 0 ? Double.NaN : Math.max(0, (int) Math.ceil(tau - 1e-6)) + off - 1 + prog;
                    // Row columns: 0 client clock, 1 mesh pitch, 2 median display pitch, 3 gap, 4
                    // displays read, 5 mesh centres, 6 best tick fit, 7 tick offset, 8 mesh tau, 9
                    // display time; the later checks read them by these indices.
                    frames.add(new double[]{ClientFalls.now(), mp, dp,
                            nd == 0 ? Double.NaN : gap, nd, nm, best, off, tau, tauD});
                };
            })
            .capture("sync_" + f.name, 240)
            .server(server -> {
                Fall.probe = fl -> end[0] = fl.n >= fl.tl.end ? fl.n : -1;
                chop(server, x);
            })
            .until("sync " + f.name + " to finish", 600, mc -> end[0] >= 0)
            .waitTicks(30)
            .run(mc -> SelfTest.frameHook = null)
            .server(server -> Fall.probe = null)
            .run(mc -> {
                // Reached only after the fall has ended, so Falls.lastFall is this row's fall.
                double hit = Falls.lastFall.tl.spec.hit();
                // when the mesh pitch and the median display pitch first reach hit - 0.5
                double tm = cross(frames, 1, hit - 0.5);
                double td = cross(frames, 2, hit - 0.5);
                // Positive drift means the displays reach the slam pitch after the mesh; a NaN
                // from either crossing fails the drift record.
                double drift = td - tm;
                double maxGeo = 0;
                double geoAt = 0;
                java.util.List<Double> drawnGaps = new java.util.ArrayList<>();
                int both = 0;
                java.util.List<Double> offsets = new java.util.ArrayList<>();
                // Only frames with at least one display count toward the geometry and offset
                // figures.
                for (double[] r : frames) {
                    if (Double.isNaN(r[2])) continue;
                    both++;
                    drawnGaps.add(r[3]);
                    // Offsets are taken once mesh tau is at least 1 and the display time is known.
                    if (r[8] >= 1 && !Double.isNaN(r[9])) offsets.add(Math.abs(r[9] - r[8]));
                    if (r[6] > maxGeo) { maxGeo = r[6]; geoAt = r[0]; }
                }
                double t0 = frames.isEmpty() ? 0 : frames.get(0)[0];
                double shift = ClientFalls.anchorShift();
                SelfTest.record("sync " + f.name + " slam drift", !Double.isNaN(drift)
                        && Math.abs(drift) <= 1.0,
                        String.format(Locale.ROOT, "displays %.2f ticks after the mesh (slam at mesh t+%.2f), frame-1 anchor moved the clock %.2f",
                                drift, tm - t0, shift));
                // Passes when some frame had displays and the best tick fit never exceeded 0.02
                // blocks.
                SelfTest.record("sync " + f.name + " geometry", both > 0 && maxGeo <= 0.02,
                        String.format(Locale.ROOT, "max heading-for gap %.4f blocks at t+%.2f over %d frames",
                                maxGeo, geoAt - t0, both));
                double medOff = percentile(offsets, 0.5);
                SelfTest.record("sync " + f.name + " clock offset", !offsets.isEmpty()
                        && medOff <= 0.6,
                        String.format(Locale.ROOT, "|displays - mesh| drawing time median %.2f p95 %.2f ticks over %d frames",
                                medOff, percentile(offsets, 0.95), offsets.size()));
                SelfTest.record("sync " + f.name + " as drawn", true,
                        String.format(Locale.ROOT, "display-to-mesh centre gap p50 %.3f p95 %.3f max %.3f blocks (this client's phase vs the mesh clock, see Scenarios.sync)",
                                percentile(drawnGaps, 0.5), percentile(drawnGaps, 0.95),
                                percentile(drawnGaps, 1.0)));
                dump("sync_" + f.name, frames);
            });
        }
        s.server(server -> Viewers.test = 0);
    }

    /** The time (column 0) at which column col first reaches v, linearly interpolated
     * between frames; NaN if it never does. */
    static double cross(List<double[]> frames, int col, double v) {
        // NaN rows are skipped and do not become prev. If the first usable row is already at or
        // above v its time is returned; otherwise the crossing is interpolated, so prev (t 10,
        // value 80) and row (t 11, value 90) with v 85 give t 10.5.
        double[] prev = null;
        for (double[] r : frames) {
            if (Double.isNaN(r[col])) continue;
            if (r[col] >= v) {
                if (prev == null) return r[0];
                double f = (v - prev[col]) / (r[col] - prev[col]);
                return prev[0] + (r[0] - prev[0]) * f;
            }
            prev = r;
        }
        return Double.NaN;
    }

    /**
     * One tab-separated line per row with four decimals each, written to name.tsv in the self-test
     * directory; a write failure is ignored.
     */
    static void dump(String name, List<double[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (double[] r : rows) {
            for (int i = 0; i < r.length; i++) sb.append(i == 0 ? "" : "\t")
                    .append(String.format(java.util.Locale.ROOT, "%.4f", r[i]));
            sb.append('\n');
        }
        try {
            Files.writeString(java.nio.file.Path.of(System.getProperty("vanilla_timber.selftest"),
                    name + ".tsv"), sb);
        } catch (IOException ignored) {
            // the dump is optional
        }
    }

    /** The item count on the ground around the planting box. */
    static int items(MinecraftServer server, int x) {
        int c = 0;
        // The box spans one block past the planting box to the east and south and down to y -64,
        // so drops that roll off the floor still count.
        var box = new net.minecraft.world.phys.AABB(x - 8, -64, -12, x + 28, -20, 29);
        for (var it : server.m_129783_().m_45976_(net.minecraft.world.entity.item.ItemEntity.class, box))
            c += it.m_32055_().m_41613_();
        return c;
    }

    private static void fall(Script s) {
        // The fall scene turns Viewers.test to 1 and sets it back to 0 after the last row.
        s.waitTicks(120)
                .server(server -> {
                    server.m_129892_().m_230957_(server.m_129893_().m_81324_(), "forceload add -16 -16 160 32");
                    Viewers.test = 1;
                });
        for (Fix f : FIXES) {
            int x = 8 + f.dx;
            List<int[]> frames = Collections.synchronizedList(new ArrayList<>());
            // The item count before the chop is the baseline for the drops record.
            int[] before = {0};
            s.server(server -> {
                Falls.lastFall = null;
                plant(server, f.file, x);
                var root = server.m_129893_().m_81324_();
                server.m_129892_().m_230957_(root, "kill @e[type=item]");
                server.m_129892_().m_230957_(root, "tp @p " + (x - 4.5) + " -60 21.8 facing " + (x + 3) + " -55 10");
            })
            .waitTicks(20)
            .server(server -> before[0] = items(server, x))
            .capture("fall_" + f.name, 240)
            .server(server -> {
                Fall.probe = fl -> {
                    // One row per server fall tick: n, displays, standing, timeline end, rolled,
                    // dropped, part count, and 1 if the tree has an anchor.
                    frames.add(new int[]{fl.n, fl.displays(), fl.standing(), fl.tl.end,
                            fl.rolled, fl.dropped, fl.tree.parts().size(), fl.tree.anchor() == null ? 0 : 1});
                };
                chop(server, x);
            })
            .waitTicks(4).check("fall " + f.name + " displays reach the client", mc -> {
                // Four ticks after the chop the client must already hold block displays.
                long c = 0;
                for (var e : mc.f_91073_.m_104735_())
                    if (e instanceof Display.BlockDisplay) c++;
                return c > 0 ? null : "no block displays on the client";
            })
            .until("fall " + f.name + " to finish", 600, mc -> {
                // Locked on the list so the size read and the get come from the same state while
                // the probe is still adding rows.
                synchronized (frames) {
                    return !frames.isEmpty() && frames.get(frames.size() - 1)[0] >= frames.get(frames.size() - 1)[3];
                }
            })
            .waitTicks(30)
            .check("fall " + f.name + " frame 0", mc -> {
                int[] a = frames.get(0);
                // At tick 0 there is one display per part, and every part stands except the
                // anchor, if there is one.
                return a[0] == 0 && a[1] == a[6] && a[2] == a[6] - a[7] ? null
                        : "n " + a[0] + ", displays " + a[1] + ", standing " + a[2]
                        + " of " + a[6] + " (anchor " + a[7] + ")";
            })
            .check("fall " + f.name + " frame 1", mc -> {
                int[] a = frames.get(1);
                // By tick 1 nothing stands, yet every part still has a display.
                return a[0] == 1 && a[2] == 0 && a[1] == a[6] ? null
                        : "n " + a[0] + ", standing " + a[2] + ", displays " + a[1];
            })
            .check("fall " + f.name + " end", mc -> {
                int[] a = frames.get(frames.size() - 1);
                // The last row must be the end tick with no displays left, and with one row per
                // tick the list holds end + 1 rows.
                return a[1] == 0 && a[0] == a[3] && frames.size() == a[3] + 1 ? null
                        : "last frame " + a[0] + " of " + a[3] + ", " + frames.size()
                        + " frames, displays " + a[1];
            })
            .server(server -> {
                Fall.probe = null;
                // the last frame holds the totals; the chopped log drops one more item
                int[] a = frames.get(frames.size() - 1);
                // Items in the world must equal the dropped count plus the one item from the
                // chopped log itself, and rolled must equal dropped.
                int got = items(server, x) - before[0];
                SelfTest.record("fall " + f.name + " drops",
                        a[4] == a[5] && got == a[5] + 1,
                        "rolled " + a[4] + ", dropped " + a[5] + ", in the world "
                        + got + " (+1 chopped log)");
            });
        }
        s.server(server -> Viewers.test = 0);
    }

    private static void smoke(Script s) {
        // Checks that the mod is loaded and the player is alive, then captures one frame and waits
        // up to 200 ticks for it to be written.
        s.check("mod loaded", mc -> Platform.get().isModLoaded("vanilla_timber") ? null : "vanilla_timber not loaded")
                .check("player alive", mc -> mc.f_91074_.m_6084_() ? null : "player not alive")
                .capture("smoke", 1).until("smoke frame written", 200, mc -> !SelfTest.capturing()).waitTicks(10);
    }
}
