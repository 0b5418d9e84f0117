package io.github.evmefen.harvestsweep.client.anim;

/** The easing of the stalk animations, in the level and in the settings preview alike; times in ticks. */
public final class Curves {
    /** Ticks from a cut to the end of its falling top. */
    public static final float CUT_END = 8;
    /** Ticks from a pop to the end of its burst. */
    public static final float POP_END = 5.6f;

    private Curves() {}

    /** Rises past 1 before it settles there: 0 at 0, 1 at 1. */
    public static float easeOutBack(float x) {
        float k = x - 1;
        return 1 + 2.70158f * k * k * k + 1.70158f * k * k;
    }

    /** Smoothstep, clamped: 0 up to 0, 1 from 1 on. */
    public static float smooth(float x) {
        x = Math.max(0, Math.min(1, x));
        return x * x * (3 - 2 * x);
    }

    /**
     * The cut top at t: out[0] its tilt toward the fall (radians, lying flat after 4 ticks at speed 1),
     * out[1] how far it slides along the fall, out[2] how far it drops to the ground, out[3] its scale,
     * shrinking away over the last two ticks before {@link #CUT_END}.
     */
    public static void cut(float t, float speed, float[] out) {
        float f = Math.min(1, t * speed / 4);
        out[0] = (float) (Math.PI / 2) * f * f;
        out[1] = 0.3f * smooth(t * speed / 4);
        out[2] = -0.16f * f * f;
        out[3] = 1 - smooth((t - (CUT_END - 2)) / 2);
    }

    /**
     * The popped crop at t: out[0] its scale, out[1] its lift. It springs up, higher on a higher lane (0 to 1),
     * and bursts at 3.4 ticks, gone by {@link #POP_END}.
     */
    public static void pop(float t, float lane, float[] out) {
        out[0] = 1 - smooth((t - 3.4f) / (POP_END - 3.4f));
        out[1] = (0.25f + 0.35f * lane) * easeOutBack(Math.min(1, t / 3.4f));
    }
}
