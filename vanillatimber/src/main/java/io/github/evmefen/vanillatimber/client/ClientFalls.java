package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.client.compat.IrisCompat;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.net.TreeFall;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Every in-flight fall on this client. Many can coexist, one per chopped tree; each is ticked,
 * advanced and drawn independently, sharing only the clock.
 */
public final class ClientFalls {

    static final List<MeshFall> FALLS = new ArrayList<>();
    static long ticks;

    // Perf accounting.
    public static long spent;         // ns inside submit() this run
    public static long bakeNanos;     // ns the last bake cost
    /** The most recent payload. */
    public static volatile TreeFall last;
    /** The most recent fall, kept after it has finished (and been dropped from {@link #FALLS}) until {@link #clear}. */
    static volatile MeshFall lastFall;

    private ClientFalls() {}

    static void onPayload(TreeFall msg) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;             // no world: the payload is dropped
        long t0 = System.nanoTime();
        MeshFall f = new MeshFall(msg, level, ticks);
        bakeNanos = System.nanoTime() - t0;
        FALLS.add(f);
        if (!IrisCompat.active())
            GroundShadow.start(level, f, ticks);   // no ground shadow while shaders are active
        last = msg;
        lastFall = f;
    }

    static void tick(ClientLevel level) {
        // The clock advances before the falls tick, so a fall created at tick n first ticks at n +
        // 1.
        ticks++;
        for (MeshFall f : FALLS) f.tick(level, ticks);
        // Dead falls are removed after the loop, not inside it, because removing during the
        // for-each would throw.
        FALLS.removeIf(f -> f.dead);
        GroundShadow.tick(level, ticks);
    }

    /** Drop every fall and its ground shadow. */
    static void clear() {
        FALLS.clear();
        GroundShadow.clear();
        lastFall = null;
    }

    public static void submit(RenderPass pass) {
        long t0 = System.nanoTime();
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Early returns skip the spent update, so spent counts only frames that reach the flush.
        if (level == null) return;
        // Re-resolve Iris every frame.
        IrisCompat.frame();
        double t = ticks + RenderPass.partial(mc);

        // The real frame time, which is not a constant: the physics is advanced by the gap since the
        // last frame. On the first frame, or when the clock went backwards, fall back to a default step.
        if (lastFrame != lastFrame || t < lastFrame) {
            frameDt = 1.0 / 3.0;
        } else {
            frameDt = t - lastFrame;                    // a clock that stands still carries no time
        }
        // Stored even when the clock went backwards, so the next frame measures from the new time.
        lastFrame = t;

        // With shaders active, the ground shadow is suspended.
        if (IrisCompat.active()) GroundShadow.suspend();
        if (FALLS.isEmpty()) return;

        // The light is read once per frame here, not per face.
        float[] shades = pass.shades(level);

        for (MeshFall f : FALLS) {
            // Falls are removed only in tick, so one marked dead since then is still listed here.
            if (f.dead) continue;
            f.frame(level, t, frameDt);                 // advance with the real frame time
            f.submit(pass, t, shades);
        }
        pass.flush();                                   // one flush for every fall
        spent += System.nanoTime() - t0;
    }

    private static double lastFrame = Double.NaN;
    private static double frameDt = 1.0 / 3.0;

    /** How many falls are in progress. */
    public static int active() { return FALLS.size(); }

    /** The pitch most recently drawn, or NaN when there is no live fall. */
    public static double drawnPitch() {
        // lastFall is read once into a local, so the null check, dead check and field read all use
        // one fall.
        MeshFall f = lastFall;
        return f == null || f.dead ? Double.NaN : f.drawnPitch;
    }

    /** The time-parameter most recently drawn, or NaN when there is no live fall. */
    public static double drawnTau() {
        MeshFall f = lastFall;
        return f == null || f.dead ? Double.NaN : f.drawnTau;
    }

    /** The most recent fall's timeline. Null until something has fallen. */
    public static Timeline timeline() {
        MeshFall f = lastFall;
        return f == null ? null : f.tl;
    }

    /**
     * The most recent fall's joint-centre trajectories (see {@link MeshFall#centres}) — reachable without
     * reaching the package-private class. Zero when there is no live fall.
     */
    public static int centres(double[] out) {
        MeshFall f = lastFall;
        return f == null || f.dead ? 0 : f.centres(out);
    }

    /** The most recent fall's joint-centre trajectories, selected by {@code n}. */
    public static int centresAt(int n, double[] out, int[] rings) {
        MeshFall f = lastFall;
        // There is no dead check here, so this still answers for a finished fall until clear.
        return f == null ? 0 : f.centresAt(n, out, rings);
    }

    /** The most recent fall's landing anchor drift, in blocks. */
    public static double anchorShift() {
        MeshFall f = lastFall;
        return f == null ? 0 : f.shift;
    }

    /** The simulation clock, in ticks. */
    public static double now() {
        return ticks + RenderPass.partial(Minecraft.m_91087_());
    }

    /** The most recent fall's quads drawn per frame. */
    public static int quads() {
        MeshFall f = lastFall;
        if (f == null) return 0;
        int n = 0;
        for (MeshFall.Group g : f.groups) n += g.quads;
        return n;
    }
}
