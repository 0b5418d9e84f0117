package io.github.evmefen.harvestsweep.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import org.joml.Quaternionf;

/**
 * The first-person swing as keyframe data: six channels (x y z yaw pitch roll), Hermite-interpolated over tau.
 */
public final class SweepPose {
    public static final int N = 6;
    static final float[] REST = {0, 0, 0, 0, 0, 0};
    static final float[] WIND = {0.02f, -0.04f, -0.08f, 4, -44, -7};
    static final float[] CONTACT = {0, -0.06f, -0.08f, 0, -44, -6};
    static final float[] END = {-0.02f, -0.1f, -0.08f, -37, -42, 10};
    static final float[] OVER = {-0.02f, -0.06f, -0.04f, -44, -30, 16};
    static final float[] DIP = {0, -0.62f, 0, -16, -20, 8};
    /** Pivot for the yaw rotation. */
    static final float PX = -0.05f, PY = 0.2f, PZ = 1.4f;
    /** Share of the yaw applied as an extra facing turn, and the yaw in degrees at which it is fully applied. */
    static final float FACE = 0.7f;
    static final float FACE_FULL = 24.0f;

    private SweepPose() {}

    private static final Quaternionf Q = new Quaternionf();

    /**
     * Channel values at swing tau (ticks). The knot times scale with swing and are placed around contact.
     */
    public static void at(float tau, float swing, float contact, float[] out) {
        // Example with swing 6 and contact 2: windup 1.4, contact 2, follow 4.2, release 5.1, dip
        // 7, hold 6.05.
        float tWindup = Math.max(0.2f, Math.min(0.3f * swing, contact - 0.6f));
        float tContact = Math.max(contact, tWindup + 0.15f);
        float tFollow = Math.max(0.7f * swing, tContact + 0.3f);
        float tRelease = tFollow + Math.max(0.3f, 0.15f * swing);
        float tDip = Math.max(swing + 1.0f, tRelease + 0.8f);
        float tHold = (tRelease + tDip) * 0.5f;
        // At or before 0 and from tDip on, every channel is at REST.
        if (tau <= 0 || tau >= tDip) System.arraycopy(REST, 0, out, 0, N);
        else for (int i = 0; i < N; i++) {
            // Constant velocity through the contact segment
            float slide = (END[i] - CONTACT[i]) / (tFollow - tContact);
            float v;
            if (tau < tWindup) v = hermite(tau, 0, tWindup, REST[i], 0, WIND[i], 0);
            else if (tau < tContact) v = hermite(tau, tWindup, tContact, WIND[i], 0, CONTACT[i], slide);
            else if (tau < tFollow) v = hermite(tau, tContact, tFollow, CONTACT[i], slide, END[i], slide);
            else if (tau < tRelease) v = hermite(tau, tFollow, tRelease, END[i], slide, OVER[i], 0);
            else if (tau < tHold)
                v = hermite(tau, tRelease, tHold, OVER[i], 0, DIP[i], (REST[i] - OVER[i]) / (tDip - tRelease));
            else v = hermite(tau, tHold, tDip, DIP[i], (REST[i] - OVER[i]) / (tDip - tRelease), REST[i], 0);
            out[i] = v;
        }
    }

    /**
     * Cubic Hermite from (a, pa, va) to (b, pb, vb); velocities are per tick and scaled by h, and
     * b must differ from a.
     */
    static float hermite(float t, float a, float b, float pa, float va, float pb, float vb) {
        float h = b - a, s = (t - a) / h, s2 = s * s, s3 = s2 * s;
        return (2 * s3 - 3 * s2 + 1) * pa + (s3 - 2 * s2 + s) * h * va + (-2 * s3 + 3 * s2) * pb + (s3 - s2) * h * vb;
    }

    public static void flushHands() {}

    /**
     * Apply a pose: translate, then rotate about the pivot only when yaw != 0, then pitch and roll.
     */
    public static void apply(PoseStack ps, int invert, float[] v) {
        // Forward carry of the yaw arc, folded into z
        float c = (float) Math.cos((float) Math.toRadians(v[3]));
        // At 90 degrees of yaw c is 0, so z moves back by the full 1.4.
        ps.translate(invert * v[0], v[1], v[2] - PZ * (1 - c));
        if (v[3] != 0) {
            ps.rotateAround(Q.rotationY((float) Math.toRadians(-invert * v[3])), invert * PX, PY, PZ);
            // Extra facing turn, faded in up to FACE_FULL degrees of yaw
            float k = Math.min(1f, Math.abs(v[3]) / FACE_FULL);
            ps.mulPose(Axis.YP.rotationDegrees(-invert * v[3] * FACE * k));
        }
        ps.mulPose(Axis.XP.rotationDegrees(v[4]));
        ps.mulPose(Axis.ZP.rotationDegrees(invert * v[5]));
    }
}
