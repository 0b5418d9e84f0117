package io.github.evmefen.vanillatimber.selftest;

import io.github.evmefen.vanillatimber.server.Fall;
import io.github.evmefen.vanillatimber.server.Falls;
import io.github.evmefen.vanillatimber.server.Hooks;
import io.github.evmefen.vanillatimber.server.Tree;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

/**
 * The parity scene: the felling as it meets another mod's blocks. Each group is a small tree of the test blocks
 * (a test log trunk under test leaves) with one more kind of them, {@code /selftest/trees/parity_<group>.mcfunction},
 * felled by the first player as the other scenes fell theirs: a branch of the trunk's wood, a vine and a hanging
 * column go down with the tree; a fruit that needs the leaves above it, read plainly or through the level as a
 * Level, is watched and breaks once they are gone. Nothing of the tree is left standing. Runs on the server's ticks.
 */
final class Parity {
    /** The groups "all" runs; each adds the test block of its name. */
    private static final List<String> GROUPS = List.of("branch", "vine", "hanging", "fruit", "cast");
    /** The steps left, run on the server's ticks while each returns true. */
    private static final Deque<Predicate<MinecraftServer>> STEPS = new ArrayDeque<>();
    private static volatile boolean finished;

    private Parity() {}

    /** Queues the groups ("all", or names joined by commas) and starts them on the server's next tick. */
    static void begin(MinecraftServer server, String groups) {
        finished = false;
        int x = 200;
        for (String g : groups.equals("all") ? GROUPS : List.of(groups.split(","))) {
            group(g, x);
            x += 16;
        }
        STEPS.add(s -> {
            SelfTest.group = null;
            finished = true;
            return true;
        });
        Consumer<MinecraftServer> before = Hooks.testTick;
        Hooks.testTick = before == null ? Parity::tick : before.andThen(Parity::tick);
    }

    static boolean finished() { return finished; }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void tick(MinecraftServer server) {
        try {
            while (!STEPS.isEmpty() && STEPS.peek().test(server)) STEPS.poll();
        } catch (RuntimeException e) {
            SelfTest.record("parity", false, e.toString());
            STEPS.clear();
            SelfTest.group = null;
            finished = true;
        }
    }

    private static void group(String group, int x) {
        String file = "parity_" + group;
        List<String[]> cells = cells(file);
        if (cells == null) {
            STEPS.add(s -> {
                SelfTest.record("parity " + group, false, "no such group");
                return true;
            });
            return;
        }
        int[] ticks = {0};
        STEPS.add(s -> {
            SelfTest.group = group;
            Falls.last = null;
            Falls.lastFall = null;
            Scenarios.plant(s, file, x);
            return true;
        });
        STEPS.add(s -> ++ticks[0] >= 5);
        STEPS.add(s -> {
            Scenarios.chop(s, x);
            Tree t = Falls.last;
            List<String> missed = new ArrayList<>();
            for (String[] c : cells) {
                BlockPos pos = pos(c, x);
                if (!c[3].equals("vanilla_timber:test_" + group)) continue;
                boolean taken = t != null && (t.watch().contains(pos) || t.parts().stream().anyMatch(p -> p.pos().equals(pos)));
                if (!taken) missed.add(pos.toShortString());
            }
            SelfTest.record("parity " + group + " taken", t != null && missed.isEmpty(),
                    t == null ? "no tree scanned" : missed.isEmpty() ? t.parts().size() + " parts, " + t.watch().size() + " watched"
                            : "not in the tree nor watched: " + String.join(" ", missed));
            return true;
        });
        // The fall runs to its end; a while more and the watched blocks have been looked at.
        STEPS.add(s -> {
            Fall f = Falls.lastFall;
            return f == null || f.n >= f.tl.end;
        });
        STEPS.add(s -> ++ticks[0] >= 15);
        STEPS.add(s -> {
            List<String> left = new ArrayList<>();
            for (String[] c : cells) {
                BlockPos pos = pos(c, x);
                if (!s.overworld().getBlockState(pos).isAir()) left.add(pos.toShortString() + " " + c[3]);
            }
            SelfTest.record("parity " + group + " nothing left", left.isEmpty(),
                    left.isEmpty() ? cells.size() + " cells felled" : "still standing: " + String.join(", ", left));
            return true;
        });
    }

    /** The fixture's cells: offsets from the cut log and the block id, one per setblock line; null without it. */
    private static List<String[]> cells(String file) {
        try (InputStream in = Parity.class.getResourceAsStream("/selftest/trees/" + file + ".mcfunction")) {
            if (in == null) return null;
            List<String[]> out = new ArrayList<>();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] w = line.trim().split(" ");
                if (w.length < 5) continue;
                int bracket = w[4].indexOf('[');
                out.add(new String[] {w[1].substring(1), w[2].substring(1), w[3].substring(1), bracket < 0 ? w[4] : w[4].substring(0, bracket)});
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException("fixture " + file, e);
        }
    }

    /** A fixture cell planted with its cut log at (x, -60, 8). */
    private static BlockPos pos(String[] c, int x) {
        return new BlockPos(x + Integer.parseInt(c[0]), -60 + Integer.parseInt(c[1]), 8 + Integer.parseInt(c[2]));
    }
}
