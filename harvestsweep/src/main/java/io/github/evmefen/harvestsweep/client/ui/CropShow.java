package io.github.evmefen.harvestsweep.client.ui;

import io.github.evmefen.harvestsweep.client.anim.Curves;

import java.util.Random;

import net.minecraft.resources.ResourceLocation;

/** Draws one plot of the harvest show from {@link FieldStage} pieces: the wheat model
 *  stages for the crop itself, {@link FieldStage#bit} and {@link FieldStage#puff} for
 *  the bits thrown off when it is cut. */
final class CropShow {
    /**
     * Times are in milliseconds, with MS being one 50 ms tick. Ripening spans 2300 to 2900, so
     * each of the 8 stages lasts 75 ms.
     */
    static final float MS = 50, PERIOD = 3200, GROW_BACK = 2300, RIPE_AGAIN = 2900;

    private static final ResourceLocation[] STAGES = new ResourceLocation[8];
    static {
        for (int i = 0; i < 8; i++) STAGES[i] = FieldStage.block("wheat_stage" + i);
    }

    private final float[] pose = new float[4];     // scratch output of Curves.cut and Curves.pop

    /**
     * One plot and where it is in the show: before its turn (or with {@code at < 0}) it
     * stands ripe. Then its own cut (see {@link Curves}) — or, for "off", just the
     * first stage — then its grow back, and from {@link #GROW_BACK} it ripens again.
     */
    void crop(FieldStage f, double x, double z, float now, float at, String pattern, float lane, long seed) {
        if (at < 0 || now < at) { f.crop(STAGES[7], x, z, 1, 1, 0, 0, 0, 0, 0, 0); return; }
        if (now >= GROW_BACK) {            // the patch has grown back: ripen from bare soil
            // k runs from 0 to 1 over the ripening. For example, now = 2600 gives k = 0.5 and
            // stage 4.
            float k = Math.min(1f, (now - GROW_BACK) / (RIPE_AGAIN - GROW_BACK));
            int stage = Math.min(7, (int) (k * 8));
            // This is the fraction through the current stage, which drives a small 0.9 to 1
            // overshoot bump per stage.
            float within = k >= 1f ? 1 : k * 8 - (int) (k * 8);
            float bump = k >= 1f ? 1 : 0.9f + 0.1f * Curves.easeOutBack(within);
            f.crop(STAGES[stage], x, z, bump, bump, 0, 0, 0, 0, 0, 0);
            return;
        }
        // Seeding per plot makes the delay and spin identical on every frame. The draw order
        // matters, since bits() repeats the first nextFloat for its delay.
        Random r = new Random(seed);
        // t is measured in ticks since this plot's turn.
        float t = (now - at) / MS;
        if (pattern.equals("off")) { f.crop(STAGES[0], x, z, 1, 1, 0, 0, 0, 0, 0, 0); return; }
        float delay = r.nextFloat() * 0.6f;
        float spin = (float) Math.toRadians((r.nextFloat() - 0.5f) * 40);
        float tp = Math.max(0, t - delay);
        boolean pop = pattern.equals("pop");
        // Pop regrows 3 ticks after its delay. The cut regrows 1.5 ticks before the cut curve
        // ends.
        float growStart = delay + (pop ? 3f : Curves.CUT_END - 1.5f);
        if (t >= growStart) {                          // the patch springs up from bare soil
            float s = 0.25f + 0.75f * Curves.easeOutBack(Math.min(1, (t - growStart) / 4f));
            f.crop(STAGES[0], x, z, s, s, 0, 0, 0, 0, 0, 0);
        }
        if (pop) {
            if (tp < Curves.POP_END) {
                Curves.pop(tp, lane, pose);
                f.crop(STAGES[7], x, z, pose[0], pose[0], pose[1],
                        spin * Curves.smooth((tp - 1.2f) / 3.4f), 0, 0, 0, 0);
            }
            return;
        }
        // A 0.16-high stub stays standing, then shrinks away over 3 ticks once regrowth starts.
        float stub = 0.16f * (t < growStart ? 1 : 1 - Curves.smooth((t - growStart) / 3f));
        f.crop(STAGES[7], x, z, 1, stub, 0, 0, 0, 0, 0, 0);
        if (tp < Curves.CUT_END) {
            Curves.cut(tp, 0.75f + r.nextFloat() * 0.5f, pose);
            float sc = pose[3];
            // 0.84 is 1 - 0.16, so the falling top plus the stub make full height. The -0.93,
            // -0.37 direction matches the cut spray in bits().
            f.crop(STAGES[7], x, z, sc, sc * 0.84000003f, 0.16f + pose[2], spin,
                    pose[0], -0.93f, -0.37f, pose[1]);
        }
    }

    /**
     * The bits thrown off a plot, integrated tick by tick: an outward ring plus a puff
     * for "pop", a sideways spray for the cut, a loose scatter for "off".
     */
    void bits(FieldStage f, double x, double z, float now, float at, String pattern, float lane, long seed) {
        if (at < 0 || now < at) return;
        boolean pop = pattern.equals("pop");
        boolean off = pattern.equals("off");
        Random r = new Random(seed * 31 + 7);
        float delay = off ? 0 : new Random(seed).nextFloat() * 0.6f;
        // Pop bits start 3.4 ticks later, and no bit lives past 14 ticks.
        float t = (now - at) / MS - delay - (pop ? 3.4f : 0f);
        if (t < 0 || t > 14) return;
        if (pop) f.puff(x, 0.75 + 0.35 * lane, z, t / 7f);
        int n = pop ? 8 : off ? 5 : 3;
        double turn = r.nextDouble() * Math.PI * 2;
        for (int i = 0; i < n; i++) {
            double px, py, pz, vx, vy, vz;
            if (pop) {
                double a = turn + i * Math.PI * 2 / n;
                double out = (0.08 + r.nextDouble() * 0.04) * lane;
                px = x + Math.cos(a) * 0.15; py = 0.75 + 0.35 * lane + (r.nextDouble() - 0.5) * 0.25;
                pz = z + Math.sin(a) * 0.15;
                vx = Math.cos(a) * out; vy = 0.09 + r.nextDouble() * 0.06; vz = Math.sin(a) * out;
            } else {
                px = x + (r.nextDouble() - 0.5) * 0.5; py = off ? 0.2 + r.nextDouble() * 0.5 : 0.26f + r.nextDouble() * 0.6;
                pz = z + (r.nextDouble() - 0.5) * 0.5;
                double v = 0.08 + r.nextDouble() * 0.08;
                vx = off ? (r.nextDouble() - 0.5) * 0.12 : -0.93 * v;
                vy = 0.06 + r.nextDouble() * 0.06;
                vz = off ? (r.nextDouble() - 0.5) * 0.12 : -0.37 * v;
            }
            float life = pop ? 6 + r.nextInt(4) : 7 + r.nextInt(6);
            float size = pop ? 3 + r.nextFloat() * 1.2f : 3.6f + r.nextFloat() * 1.8f;
            int tu = 4 + r.nextInt(8), tv = 8 + r.nextInt(4);
            if (t >= life) continue;
            // The flight is replayed from launch on each frame, so it depends only on t. The
            // height is clamped at the ground.
            for (int k = 0; k < (int) t; k++) {           // whole ticks: gravity + drag
                vy -= 0.04; px += vx; py = Math.max(0, py + vy); pz += vz;
                vx *= 0.9; vy *= 0.98; vz *= 0.9;
            }
            double part = t - (int) t;                    // interpolate the live tick
            // The partial tick includes that tick's gravity, keeping motion smooth between ticks.
            px += vx * part; py = Math.max(0, py + (vy - 0.04) * part); pz += vz * part;
            f.bit(STAGES[7], px, py, pz, size, tu, tv, (life - t) / 3f);
        }
    }
}
