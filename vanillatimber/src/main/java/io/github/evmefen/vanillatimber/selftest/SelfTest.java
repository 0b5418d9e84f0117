package io.github.evmefen.vanillatimber.selftest;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;

/** In-game self test: runs scripted scenarios, captures requested frames and writes
 *  results.json. Active only when -Dvanilla_timber.selftest=<dir> is set. */
public final class SelfTest {
    /**
     * Null when the property is unset; active() and every output path key off this, so without it
     * the self test stays fully off.
     */
    private static final String OUT = System.getProperty("vanilla_timber.selftest");
    /** boot: stop at the title screen. mp-host: run the multiplayer host script.
     *  full (default): run the scenarios. */
    private static final String MODE = System.getProperty("vanilla_timber.selftest.mode", "full");
    /**
     * Each entry is one finished JSON object, joined in insertion order by writeResults; guarded
     * by its own monitor.
     */
    private static final List<String> RESULTS = new ArrayList<>();
    /** Keep one frame in N while a capture runs (default 1 = every frame). */
    private static final int FRAMES_EVERY =
            Math.max(1, Integer.getInteger("vanilla_timber.selftest.frames", 1));
    // Frame PNGs are encoded and written on these daemon threads, off the game thread.
    private static final ExecutorService WRITER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "timber-selftest-writer");
        // Daemon so queued writes never keep the JVM alive on their own; finish waits for them
        // explicitly.
        t.setDaemon(true);
        return t;
    });

    // Script progress, driven by the client tick.
    private static boolean finished;
    private static int titleTicks;
    private static int ticks;
    private static List<Script.Step> steps;
    private static int index;
    // Frame-capture state.
    private static String captureName;
    private static int captureLeft;
    private static int captureFrame;

    /** Called on every rendered frame before any capture happens. */
    static volatile Consumer<Minecraft> frameHook;
    /** Tags subsequent results with a phase name (null clears). */
    static volatile String group;

    private SelfTest() {}

    public static boolean active() {
        return OUT != null;
    }

    public static void onClientTick(Minecraft mc) {
        if (finished) return;
        if (++ticks % 400 == 0) {
            TimberClient.LOG.info("[selftest] step {}/{} screen={}",
                    index, steps == null ? 0 : steps.size(),
                    mc.f_91080_ == null ? null : mc.f_91080_.getClass().getSimpleName());
        }
        // mp-host skips the title-screen wait and builds its steps as soon as m_91265_() returns
        // null.
        if (steps == null && MODE.equals("mp-host")) {
            if (mc.m_91265_() != null) return;
            ModTestHook.audit();
            steps = MpHost.build().steps;
        }
        if (steps == null) {
            if (mc.m_91265_() != null || !(mc.f_91080_ instanceof TitleScreen)) return;
            if (++titleTicks < 20) return; // stay on the title screen for 20 ticks first
            ModTestHook.audit();
            record("boot", true, "title screen reached");
            // Boot mode records only the boot result, then exits without building any scenarios.
            if (MODE.equals("boot")) { finish(mc); return; }
            steps = Scenarios.build().steps;
        }
        // Steps run back to back within one tick while each returns true; a step returning false
        // is tried again next tick.
        try {
            while (index < steps.size() && steps.get(index).tick(mc)) index++;
        } catch (Throwable t) {
            TimberClient.LOG.error("[selftest] step {} failed", index, t);
            record("step " + index, false, t.toString());
            // Any throw abandons the rest of the script; jumping to the end lets the check below
            // finish the run.
            index = steps.size();
        }
        if (index >= steps.size()) finish(mc);
    }

    /** Runs the frame hook, then, while a capture runs, grabs every FRAMES_EVERY-th frame and
     *  hands the encode+write to a writer thread; the game never waits on disk. Capture stops
     *  itself after the requested count, and none is taken once the run has finished. */
    public static void onFrame(Minecraft mc) {
        if (finished) return;
        Consumer<Minecraft> hook = frameHook;
        if (hook != null) hook.accept(mc);
        // captureLeft counts every rendered frame, skipped ones included, so a capture of N always
        // lasts N frames whatever FRAMES_EVERY is.
        if (captureLeft <= 0) return;
        int n = captureFrame++;
        captureLeft--;
        // With FRAMES_EVERY = 3 and 10 frames, f000, f003, f006 and f009 are saved; names keep the
        // capture index, so gaps show.
        if (n % FRAMES_EVERY != 0) return;
        Path out = Path.of(
                OUT, "frames", captureName, String.format("f%03d.png", n));
        // The image is grabbed here on the calling thread; the writer task owns it from now on and
        // closes it.
        NativeImage img = Screenshot.m_92279_(mc.m_91385_());
        WRITER.execute(() -> {
            try (NativeImage image = img) {
                Files.createDirectories(out.getParent());
                img.m_85066_(out);
            } catch (IOException e) {
                TimberClient.LOG.warn("[selftest] frame write failed: {}", e.toString());
            }
        });
    }

    /** Capture index of the frame being saved; -1 when not capturing. */
    static int captureIndex() { return captureLeft > 0 ? captureFrame : -1; }

    /** True while a capture is running. */
    static boolean capturing() { return captureLeft > 0; }

    /** Save the next {@code frames} rendered frames under frames/{@code name}. */
    static void startCapture(String name, int frames) {
        captureName = name;
        captureLeft = frames;
        // Numbering restarts at 0, so reusing a name overwrites that capture's files from f000.png
        // on.
        captureFrame = 0;
    }

    public static void record(String name, boolean pass, String detail) {
        // Read once so the whole entry uses one group value even if another thread changes it
        // meanwhile.
        String g = group;
        synchronized (RESULTS) {  // results may be recorded from other threads
            // Backslashes are escaped before quotes so the added escape backslashes are not
            // doubled; newlines become spaces.
            RESULTS.add(String.format("{\"name\":\"%s\",\"pass\":%s,\"detail\":\"%s\"%s}",
                    name, pass, detail.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " "),
                    g == null ? "" : ",\"group\":\"" + g + "\""));
        }
        Timber.LOG.info("[selftest] {} {} {}", pass ? "PASS" : "FAIL", name, detail);
    }

    private static void finish(Minecraft mc) {
        // Set first so later ticks return at once, even while the writer wait below is still
        // blocking.
        finished = true;
        // Waits up to five minutes on this thread for queued frames, so results.json is written
        // after them.
        WRITER.shutdown();
        try {
            if (!WRITER.awaitTermination(5, TimeUnit.MINUTES)) {
                TimberClient.LOG.warn("[selftest] frame writes still running at exit");
            }
        } catch (InterruptedException ignored) {
        }
        writeResults();
        mc.m_91395_();
    }

    // Writes results.json into the output directory.
    static void writeResults() {
        String json;
        synchronized (RESULTS) {
            json = String.format("{\"loader\":\"%s\",\"mc\":\"%s\",\"results\":[%s]}%n",
                    Platform.get().loader(), SharedConstants.m_183709_().m_132493_(),
                    String.join(",", RESULTS));
        }
        try {
            // Created here too, since a run that captured no frames has not made the directory
            // yet.
            Files.createDirectories(Path.of(OUT));
            Files.writeString(Path.of(OUT, "results.json"), json);
        } catch (IOException e) {
            Timber.LOG.error("[selftest] could not write results", e);
        }
    }
}
