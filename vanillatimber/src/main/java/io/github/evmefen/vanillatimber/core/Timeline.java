package io.github.evmefen.vanillatimber.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A fall tick by tick, worked out from its {@link FallSpec} alone, so server and client build the same arrays: the
 * tree stands, tips over faster and faster, slams down, bounces once and lies still. Then the log rings pop one after
 * another (or, in the poof style, the tree swells and vanishes at once), the landing rings settle into their cells,
 * and the fall ends.
 */
public final class Timeline {
    /** Ticks the bounce after the impact takes, the first lying still. */
    static final int BOUNCE = 6;
    /** Ticks landing parts take to turn from the fallen pose into their cells. */
    static final int LIE = 4;
    /** Ticks between two rings' pops. */
    static final int POP_GAP = 2;
    /** Ticks a pop takes; its logs are gone at the last, its drops hop out at HOP. */
    static final int POP_TICKS = 6;
    static final int HOP = 3;
    /** Ticks of the poof style's swell before the tree vanishes. */
    static final int SWELL = 8;
    /** Pop keyframes in ticks from the pop's start, with the width and height of the ring's blocks. */
    private static final float[] POP_T = {0, 3, 4, 6};
    private static final float[] POP_W = {1, 1.25f, 0.8f, 0};
    private static final float[] POP_H = {1, 0.7f, 1.45f, 0};

    public enum Kind { CHOP, LAND, CREAK, CRACK, WHOOSH, IMPACT, THUD, RING, INHALE, POOF }

    /** A sound or effect at a tick; ring is -1 when it belongs to no ring. */
    public record Event(Kind kind, int tick, float volume, float pitch, int ring) {}

    /** The pose at one moment, in degrees, blocks and plain scale. */
    public static final class Sample {
        public double pitch, bend, dy, gx, gy, gz, lx, lz;
        public boolean leaves;
    }

    public final FallSpec spec;
    public final boolean poof;
    /** Per ring, whether its logs land as blocks. */
    public final boolean[] landed;
    /** The last tick. */
    public final int end;
    /** The tick the leaves that do not land burst, -1 when they never do. */
    public final int leavesGone;
    /** The tick from which the tree lies still, -1 when nothing lands. */
    public final int settled;
    /** Per ring, the tick its logs start to pop, -1 when they do not. */
    public final int[] popTick;
    /** Per tick 0..end: pitch and bend in hundredths of a degree, scales of logs (g) and leaves (l) in thousandths. */
    public final int[] p, bn, gx, gy, gz, lx, lz;
    /** Per tick, how far the pivot has sunk, in blocks (zero or less). */
    public final double[] dy;
    public final List<Event> events;
    private final int landTick;

    public Timeline(FallSpec spec, boolean[] logRings, boolean[] land, boolean poof) {
        this.spec = spec;
        this.poof = poof;
        int rings = logRings.length;
        landed = new boolean[rings];
        boolean any = false;
        for (int k = 0; k < rings; k++) {
            landed[k] = !poof && land != null && k < land.length && land[k] && logRings[k];
            any |= landed[k];
        }
        int ft = spec.ft();
        int impact = ft + spec.dur();
        int rest = impact + BOUNCE;
        settled = any ? rest : -1;
        landTick = any ? rest + LIE : -1;
        popTick = new int[rings];
        java.util.Arrays.fill(popTick, -1);
        List<Event> ev = new ArrayList<>();
        float big = (float) Math.min(2.0, 0.8 + spec.h() / 20.0);
        float deep = (float) Math.max(0.5, 1.1 - spec.h() / 50.0);
        ev.add(new Event(Kind.CHOP, 0, 1, 1, -1));
        ev.add(new Event(Kind.CREAK, ft, 1, 0.8f, -1));
        ev.add(new Event(Kind.CRACK, ft + 1, 1, 1, -1));
        ev.add(new Event(Kind.WHOOSH, ft + (int) Math.round(spec.dur() * 0.6), 0.8f, 1, -1));
        ev.add(new Event(Kind.IMPACT, impact, big, deep, -1));
        ev.add(new Event(Kind.THUD, impact, big, deep, -1));
        if (spec.amp() >= 1) ev.add(new Event(Kind.THUD, rest, big / 2, deep * 1.2f, -1));
        if (any) ev.add(new Event(Kind.LAND, landTick, 1, 1, -1));
        int swell = -1;
        if (poof) {
            swell = rest + 2;
            ev.add(new Event(Kind.INHALE, swell, 1, 1, -1));
            ev.add(new Event(Kind.POOF, swell + SWELL, 1, 1, -1));
            leavesGone = -1;
            end = swell + SWELL + 1;
        } else {
            leavesGone = impact + 2;
            int last = Math.max(rest, leavesGone);
            int j = 0;
            for (int k = 0; k < rings; k++) {
                if (!logRings[k] || landed[k]) continue;
                popTick[k] = rest + POP_GAP * j;
                ev.add(new Event(Kind.RING, popTick[k] + HOP, 0.6f, 0.9f + 0.04f * j, k));
                last = Math.max(last, popTick[k] + POP_TICKS);
                j++;
            }
            end = Math.max(last, landTick + 2) + 1;
        }
        ev.sort(Comparator.comparingInt(Event::tick));
        events = Collections.unmodifiableList(ev);

        p = new int[end + 1];
        bn = new int[end + 1];
        gx = new int[end + 1];
        gy = new int[end + 1];
        gz = new int[end + 1];
        lx = new int[end + 1];
        lz = new int[end + 1];
        dy = new double[end + 1];
        double stiff = 1 - spec.fd();
        for (int t = 0; t <= end; t++) {
            double pitch = spec.hit();
            double bend = 0;
            double sink = spec.dr();
            if (t <= ft) {
                pitch = 0;
                sink = 0;
            } else if (t <= impact) {
                double u = (t - ft) / (double) spec.dur();
                // Tipping speeds up as the tree leans; a tall tree's crown lags behind its trunk.
                pitch = spec.hit() * u * u;
                bend = -6 * stiff * Math.sin(Math.PI * u);
                sink = spec.dr() * u * u;
            } else if (t <= rest) {
                double v = Math.max(0, t - impact - 1) / (double) (BOUNCE - 1);
                // The trunk lies a tick where it slammed, then bounces back once while a tall tree's crown whips on.
                pitch = spec.hit() - spec.amp() * Math.sin(Math.PI * v);
                bend = stiff * spec.amp() * Math.sin(Math.PI * v);
            }
            p[t] = (int) Math.round(pitch * 100);
            bn[t] = (int) Math.round(bend * 100);
            dy[t] = -sink;
            // The trunk squashes along itself at the slam and the crown spreads; the poof style swells before it goes.
            int squash = t == impact ? 30 : t == impact + 1 ? 15 : 0;
            int swelled = swell >= 0 && t > swell ? Math.min(150, 150 * (t - swell) / SWELL) : 0;
            gx[t] = 1000 + swelled;
            gy[t] = 1000 - squash + swelled;
            gz[t] = 1000 + swelled;
            lx[t] = 1000 + 2 * squash + swelled;
            lz[t] = 1000 + 2 * squash + swelled;
        }
    }

    /** The tick the landing rings are placed as blocks, -1 when none lands. */
    public int landTick() {
        return landTick;
    }

    public List<Event> eventsAt(int tick) {
        List<Event> out = new ArrayList<>();
        for (Event e : events) if (e.tick() == tick) out.add(e);
        return out;
    }

    /** How far landing parts have turned into their cells at this tick, 0 to 1. */
    public double lie(double tick) {
        if (landTick < 0) return 0;
        double x = Math.max(0, Math.min(1, (tick - settled) / LIE));
        return x * x * (3 - 2 * x);
    }

    /** The time from which a landing ring is a block in the level and no longer drawn. */
    public double landTau(int ring) {
        return ring >= 0 && ring < landed.length && landed[ring] ? landTick + 1 : Double.POSITIVE_INFINITY;
    }

    /** The pose at a time between ticks, each value taken on a straight line between its two ticks. */
    public Sample sample(double tau, Sample out) {
        double t = Math.max(0, Math.min(end, tau));
        int i = (int) Math.floor(t);
        int j = Math.min(end, i + 1);
        double f = t - i;
        out.pitch = mix(p, i, j, f) / 100;
        out.bend = mix(bn, i, j, f) / 100;
        out.dy = dy[i] + (dy[j] - dy[i]) * f;
        out.gx = mix(gx, i, j, f) / 1000;
        out.gy = mix(gy, i, j, f) / 1000;
        out.gz = mix(gz, i, j, f) / 1000;
        out.lx = mix(lx, i, j, f) / 1000;
        out.lz = mix(lz, i, j, f) / 1000;
        out.leaves = leavesGone < 0 || tau < leavesGone;
        return out;
    }

    private static double mix(int[] a, int i, int j, double f) {
        return a[i] + (a[j] - a[i]) * f;
    }

    /**
     * The width and height of a popping ring's blocks at this time: squashed, stretched, then shrunk to nothing;
     * null while the ring does not pop.
     */
    public float[] pop(int ring, double tau, float[] out2) {
        if (ring < 0 || ring >= popTick.length || popTick[ring] < 0 || tau < popTick[ring]) return null;
        double u = tau - popTick[ring];
        out2[0] = 0;
        out2[1] = 0;
        for (int i = 1; i < POP_T.length; i++) {
            if (u <= POP_T[i]) {
                float f = (float) ((u - POP_T[i - 1]) / (POP_T[i] - POP_T[i - 1]));
                out2[0] = POP_W[i - 1] + (POP_W[i] - POP_W[i - 1]) * f;
                out2[1] = POP_H[i - 1] + (POP_H[i] - POP_H[i - 1]) * f;
                break;
            }
        }
        return out2;
    }
}
