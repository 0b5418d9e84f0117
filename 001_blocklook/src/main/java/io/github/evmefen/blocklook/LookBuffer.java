package io.github.evmefen.blocklook;

import net.minecraft.class_4588;

/**
 * Wraps a vertex consumer so a copy can repaint the color and light of each vertex; when the copy
 * follows, the per-element calls are buffered and the vertex is emitted at its end.
 */
final class LookBuffer implements class_4588 {
    private final class_4588 in;
    private final Copy copy;
    /**
     * follow is read once at construction and holds for the whole wrapper.
     */
    private final boolean ao, follow;
    private float px, py, pz, pu, pv, nx, ny, nz;
    private int pc, po, pl;

    private LookBuffer(class_4588 in, Copy copy, boolean ao) {
        this.in = in;
        this.copy = copy;
        this.ao = ao;
        follow = copy.follows();
    }

    static class_4588 wrap(class_4588 in, Copy copy, boolean ao) {
        // With neither ambient occlusion nor following, the consumer is returned unwrapped and
        // costs nothing per vertex.
        return ao || copy.follows() ? new LookBuffer(in, copy, ao) : in;
    }

    private static boolean grey(int col) {
        int r = col >> 16 & 255;
        return r == (col >> 8 & 255) && r == (col & 255);
    }

    @Override
    public void method_23919(float x, float y, float z, float r, float g, float b, float a,
                             float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // Floats become packed ARGB. For example, r 1, g 0.5, b 0, a 1 give 0xFFFF8000.
        int color = Math.round(a * 255f) << 24 | Math.round(r * 255f) << 16
                | Math.round(g * 255f) << 8 | Math.round(b * 255f);
        // paint returns the color in the high 32 bits and the light in the low 32.
        long p = copy.paint(ao, follow, x, y, z, color, light, nx, ny, nz);
        color = (int) (p >>> 32);
        light = (int) p;
        in.method_23919(x, y, z, (color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f,
                (color & 255) / 255f, (color >>> 24) / 255f, u, v, overlay, light, nx, ny, nz);
    }

    @Override public class_4588 method_22912(double x, double y, double z) {
        // While following, element calls only fill fields, and nothing reaches the wrapped
        // consumer until the vertex ends.
        if (follow) { px = (float) x; py = (float) y; pz = (float) z; return this; }
        in.method_22912(x, y, z);
        return this;
    }

    @Override public class_4588 method_1336(int r, int g, int b, int a) {
        // Packed as ARGB, the same layout method_23919 unpacks.
        if (follow) { pc = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255; return this; }
        if (ao && r == g && r == b) {
            // a grey shade moves into alpha and the color becomes white
            a = r;
            r = g = b = 0xFF;
        }
        in.method_1336(r, g, b, a);
        return this;
    }

    @Override public class_4588 method_22913(float u, float v) {
        if (follow) { pu = u; pv = v; return this; }
        in.method_22913(u, v);
        return this;
    }

    @Override public class_4588 method_22917(int u, int v) {
        // u goes in the low 16 bits and v in the high bits, as the single int the full vertex call
        // takes.
        if (follow) { po = u & 0xFFFF | v << 16; return this; }
        in.method_22917(u, v);
        return this;
    }

    @Override public class_4588 method_22921(int u, int v) {
        if (follow) { pl = u & 0xFFFF | v << 16; return this; }
        in.method_22921(u, v);
        return this;
    }

    @Override public class_4588 method_22914(float x, float y, float z) {
        if (follow) { nx = x; ny = y; nz = z; return this; }
        in.method_22914(x, y, z);
        return this;
    }

    @Override public void method_1344() {
        if (follow) {
            // The whole vertex goes out through method_23919 so paint applies. The wrapped
            // consumer's own end call is not made.
            method_23919(px, py, pz, (pc >> 16 & 255) / 255f, (pc >> 8 & 255) / 255f,
                    (pc & 255) / 255f, (pc >>> 24) / 255f, pu, pv, po, pl, nx, ny, nz);
            return;
        }
        in.method_1344();
    }

    /**
     * Default color and its reset go straight through, even while following.
     */
    @Override public void method_22901(int r, int g, int b, int a) { in.method_22901(r, g, b, a); }
    @Override public void method_35666() { in.method_35666(); }
}
