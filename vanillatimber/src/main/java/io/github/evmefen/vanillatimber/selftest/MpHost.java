/*
 * Drives the host client through the multiplayer self-test. build returns a Script that waits for
 * setup, calls tree once per fixture and once more for a solo spruce run, then writes trees.json.
 * Each tree step clears a box, builds the fixture from an mcfunction resource, arms
 * SelfTest.frameHook to sample ClientFalls while frames are captured, chops the trunk, waits out
 * the fall and writes tab-separated files. TREES is shared by all tree steps and gathers one JSON
 * object per name, which the last step joins. Output goes to the directory named by the
 * vanilla_timber.selftest system property.
 */
package io.github.evmefen.vanillatimber.selftest;

import io.github.evmefen.vanillatimber.client.ClientFalls;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.core.Timeline;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;

/** The multiplayer self-test script, host side. */
final class MpHost {

    private MpHost() {}

    /** Wall clock in microseconds. */
    static long nowMicros() {
        // Combines whole seconds with the nanosecond part, e.g. 5 s and 123,456,789 ns give
        // 5,123,456 µs; integer division drops the sub-microsecond rest.
        Instant i = Instant.now();
        return i.getEpochSecond() * 1_000_000L + i.getNano() / 1000;
    }

    static void cmd(Minecraft mc, String line) {
        // Lines are given without a leading slash, such as kill @e[type=item].
        mc.f_91074_.f_108617_.m_246623_(line);
    }

    static Script build() {
        Script s = new Script();
        s.until("joined a server", 6000, mc ->
                        mc.f_91074_ != null && mc.f_91073_ != null && mc.m_91092_() == null && mc.f_91080_ == null)
                .until("op, haste, axe and the Guest", 6000, mc ->
                        mc.f_91074_.m_21023_(MobEffects.f_19598_)
                                && mc.f_91074_.m_21205_().m_150930_(Items.f_42396_)
                                && mc.m_91403_().m_104938_("Guest") != null)
                .waitTicks(60)
                .run(mc -> {
                    hideHud(mc);
                    mc.f_91066_.m_231929_().m_231514_(ParticleStatus.MINIMAL);
                    SelfTest.record("mp ready", true, "op, haste 127, netherite axe, Guest in the tab list");
                });
        // One probed tree per fixture
        for (Scenarios.Fix f : Scenarios.FIXES) {
            // Each fixture's trunk goes at x = 8 + dx, and with probe on the Guest is placed to
            // watch each fall.
            tree(s, f, 8 + f.dx(), f.name(), true);
        }
        // A control run of the spruce with the Guest sent far away
        Scenarios.Fix spruce = Scenarios.FIXES[2];
        // The control run sends the Guest far from x 152 and waits, then builds the third fixture
        // with probe off, so the Guest is neither moved back nor messaged.
        s.run(mc -> cmd(mc, "tp Guest -300 -60 8")).waitTicks(100);
        tree(s, spruce, 152, "spruce_solo", false);
        // Collect every tree's numbers into trees.json
        s.run(mc -> cmd(mc, "tellraw Guest \"[probe] quit\"")).run(mc -> {
            // The builder starts at length 1 with the brace, so a comma goes only before the
            // second and later entries, giving {"a":{...},"b":{...}}; each value is already a JSON
            // object.
            StringBuilder sb = new StringBuilder("{");
            TREES.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append('"').append(k).append("\":").append(v));
            try {
                Files.writeString(
                        Path.of(System.getProperty("vanilla_timber.selftest")).resolve("trees.json"), sb.append("}\n"));
            } catch (IOException e) {
                // A write failure is recorded as a failed check instead of aborting the script.
                SelfTest.record("mp trees.json", false, e.toString());
            }
        }).waitTicks(40);
        return s;
    }

    /** Block displays near the tree at x, counted off the client world. */
    static int displays(Minecraft mc, int x) {
        int n = 0;
        // Counts Block Display entities whose m_20185_ lies strictly between x - 12 and x + 30, a
        // little wider than the box cleared in tree; with x 10 that is -2 to 40.
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof Display.BlockDisplay && e.m_20185_() > x - 12 && e.m_20185_() < x + 30) {
                n++;
            }
        }
        return n;
    }

    static void hideHud(Minecraft mc) {
        mc.f_91066_.f_92062_ = true;
    }

    /** Per-tree results, written to trees.json at the end of the run. */
    static final Map<String, String> TREES = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Appends one tree's steps to s: prepare and build at x, arm the frame hook, capture while
     * chopping, wait out the fall, then record results under name. probe decides whether the Guest
     * is positioned and sent start and stop messages. The lists and the chop array are filled by
     * later steps, so they live outside the lambdas, and chop is a one-element array because
     * captured locals must be effectively final.
     */
    private static void tree(Script s, Scenarios.Fix f, int x, String name, boolean probe) {
        // Pose samples from the frame hook while a fall is drawn
        List<double[]> frames = Collections.synchronizedList(new ArrayList<>());
        // Every captured frame with its wall time, fall or none
        List<long[]> captured = Collections.synchronizedList(new ArrayList<>());
        long[] chop = {0};
        s.run(mc -> {
                    // Clear drops and the area around the tree
                    cmd(mc, "kill @e[type=item]");
                    // x - 8 is computed before the string is joined, so with x 10 the box reads "2
                    // %d -12 37 %d 28 " and formatted(-61, -61) gives fill 2 -61 -12 37 -61 28, a
                    // box 36 by 41 blocks.
                    String box = x - 8 + " %d -12 " + (x + 27) + " %d 28 ";
                    cmd(mc, "fill " + box.formatted(-61, -61) + "minecraft:grass_block");
                    // Air is cleared in two fills of 15 and 16 layers, 22,140 and 23,616 blocks,
                    // because one 31-layer fill of 45,756 blocks would exceed the vanilla fill
                    // limit of 32,768.
                    cmd(mc, "fill " + box.formatted(-60, -46) + "minecraft:air");
                    cmd(mc, "fill " + box.formatted(-45, -30) + "minecraft:air");
                    // Build the fixture one command per line, relative to the trunk
                    try (InputStream in = MpHost.class.getResourceAsStream(
                            "/selftest/trees/" + f.file() + ".mcfunction")) {
                        // Each non-blank line is rewritten by Scenarios.fixtureLine and run
                        // positioned at x -60 8, so fixture coordinates are relative to the trunk;
                        // an IOException stops the script with the fixture name.
                        for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8)
                                .split("\n")) {
                            if (!line.isBlank()) {
                                cmd(mc, "execute positioned " + x + " -60 8 run "
                                        + Scenarios.fixtureLine(line));
                            }
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException("fixture " + f.file(), e);
                    }
                    // Host stands four blocks west of the trunk block's centre at yaw -90, which
                    // faces east toward it.
                    cmd(mc, "tp Host " + (x - 3.5) + " -60 8.5 -90 -25");
                    if (probe) {
                        cmd(mc, "tp Guest " + (x - 4.5) + " -60 21.8 facing " + (x + 3)
                                + " -55 10");
                    }
                })
                .waitTicks(60)
                .run(mc -> {
                    if (probe) {
                        cmd(mc, "tellraw Guest \"[probe] start " + name + "\"");
                    }
                })
                // Wait for the trunk log before arming the hook
                .waitTicks(20)
                .until("mp " + name + " standing", 200, mc -> mc.f_91073_.m_8055_(new BlockPos(x, -60, 8))
                        .m_204336_(BlockTags.f_13106_))
                .run(mc -> {
                    // Resetting last lets the payload gate see only this tree's fall, and zeroing
                    // spent keeps earlier draw time out of the first sample.
                    ClientFalls.last = null;
                    ClientFalls.spent = 0;
                    SelfTest.frameHook = m -> {
                        // A non-negative capture index means the frame belongs to the active
                        // capture, so it is logged with wall time whether or not a fall is drawn.
                        int ci = SelfTest.captureIndex();
                        if (ci >= 0) {
                            captured.add(new long[]{ci, nowMicros()});
                        }
                        double p = ClientFalls.drawnPitch();
                        // Draw time since the last frame, reset each frame
                        long ns = ClientFalls.spent;
                        ClientFalls.spent = 0;
                        // A NaN pitch means no fall was drawn this frame, so no sample is added,
                        // though spent has still been reset; rows hold wall µs, fall clock, pitch,
                        // tau and draw nanoseconds.
                        if (!Double.isNaN(p)) {
                            frames.add(new double[]{nowMicros(), ClientFalls.now(), p, ClientFalls.drawnTau(), ns});
                        }
                    };
                })
                .capture("mp_" + name, 240)
                .run(mc -> {
                    // The -90 from the teleport is applied again, and the chop time is taken just
                    // before m_105269_ hits the trunk on its WEST face, the side facing Host.
                    mc.f_91074_.m_146922_(-90);
                    chop[0] = nowMicros();
                    mc.f_91072_.m_105269_(new BlockPos(x, -60, 8), Direction.WEST);
                })
                .until("mp " + name + " payload", 200, mc -> TimberClient.DRAW_LOCAL
                        ? ClientFalls.last != null : displays(mc, x) > 0)
                .until("mp " + name + " fall to end", 900, mc -> TimberClient.DRAW_LOCAL
                        ? ClientFalls.active() == 0 : displays(mc, x) == 0)
                .waitTicks(30)
                .run(mc -> {
                    // Clearing the hook first stops new samples while the lists are read below.
                    SelfTest.frameHook = null;
                    if (probe) {
                        cmd(mc, "tellraw Guest \"[probe] stop\"");
                    }
                    // Server-side drawing: no local mesh, so only frame times are written
                    if (!TimberClient.DRAW_LOCAL) {
                        // With server drawing there is no local timeline, so the entry holds only
                        // x and chop_us, and the method returns before reading
                        // ClientFalls.timeline.
                        TREES.put(name, String.format(Locale.ROOT,
                                "{\"draw\":\"server\",\"x\":%d,\"chop_us\":%d}", x, chop[0]));
                        StringBuilder cf = new StringBuilder("frame\twall_us\n");
                        for (long[] r : captured) {
                            cf.append(r[0]).append('\t').append(r[1]).append('\n');
                        }
                        try {
                            Files.writeString(Path.of(System.getProperty("vanilla_timber.selftest"))
                                    .resolve("frames_" + name + ".tsv"), cf);
                        } catch (IOException e) {
                            SelfTest.record("mp " + name + " tsv", false, e.toString());
                        }
                        SelfTest.record("mp " + name + " displays drawn", true,
                                captured.size() + " frames captured");
                        return;
                    }
                    Timeline tl = ClientFalls.timeline();
                    double hit = tl.spec.hit();
                    // Highest pitch drawn
                    double max = frames.stream().mapToDouble(r -> r[2]).max().orElse(Double.NaN);
                    // Per-frame draw time in ms
                    java.util.List<Double> ms = new java.util.ArrayList<>();
                    // Draw nanoseconds become milliseconds, e.g. 2,500,000 ns gives 2.5 ms.
                    for (double[] r : frames) {
                        ms.add(r[4] / 1e6);
                    }
                    // Passes when the highest drawn pitch comes within 0.5 of hit, e.g. hit 90
                    // needs at least 89.5; with no samples max is NaN, so the check fails.
                    SelfTest.record("mp " + name + " drawn to the slam", max >= hit - 0.5,
                            String.format(Locale.ROOT, "max pitch %.2f, hit %.0f, %d frames", max, hit, frames.size()));
                    // Percentile 1 serves as the maximum; this record always passes and only
                    // reports the numbers.
                    SelfTest.record("mp " + name + " frame ms", true,
                            String.format(Locale.ROOT, "p50 %.3f p95 %.3f max %.3f over %d frames, %d quads, bake %.2f ms",
                                    Scenarios.percentile(ms, 0.5), Scenarios.percentile(ms, 0.95), Scenarios.percentile(ms, 1), ms.size(),
                                    ClientFalls.quads(), ClientFalls.bakeNanos / 1e6));
                    // A repeated name would replace the earlier trees.json entry but keep its
                    // original position in the LinkedHashMap.
                    TREES.put(name, String.format(Locale.ROOT,
                            "{\"hit\":%.1f,\"end\":%d,\"quads\":%d,\"bake_ms\":%.3f,\"anchor_shift\":%.2f,\"x\":%d,\"chop_us\":%d}",
                            hit, tl.end, ClientFalls.quads(), ClientFalls.bakeNanos / 1e6, ClientFalls.anchorShift(), x, chop[0]));
                    StringBuilder sb = new StringBuilder("wall_us\tnow\tpitch\ttau\tns\n");
                    for (double[] r : frames) {
                        sb.append(String.format(Locale.ROOT, "%d\t%.4f\t%.4f\t%.4f\t%d%n",
                                (long) r[0], r[1], r[2], r[3], (long) r[4]));
                    }
                    // Every frame in the capture window, fall or none
                    StringBuilder cf = new StringBuilder("frame\twall_us\n");
                    for (long[] r : captured) {
                        cf.append(r[0]).append('\t').append(r[1]).append('\n');
                    }
                    // Both files share one try, so if the frames write fails the mesh file is
                    // skipped and a single failure is recorded.
                    try {
                        Files.writeString(Path.of(System.getProperty("vanilla_timber.selftest"))
                                .resolve("frames_" + name + ".tsv"), cf);
                        Files.writeString(Path.of(System.getProperty("vanilla_timber.selftest"))
                                .resolve("mesh_" + name + ".tsv"), sb);
                    } catch (IOException e) {
                        SelfTest.record("mp " + name + " tsv", false, e.toString());
                    }
                });
    }
}
