package io.github.evmefen.blocklook;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Wraps a vertex consumer so a copy can repaint the color and light of each vertex; when the copy
 * follows, the per-element calls are buffered and the vertex is emitted at its end.
 */
final class LookBuffer implements VertexConsumer {
    private final VertexConsumer in;
    private final Copy copy;
    /**
     * follow is read once at construction and holds for the whole wrapper.
     */
    private final boolean ao, follow;
    private float px, py, pz, pu, pv, nx, ny, nz;
    private int pc, po, pl;

    private LookBuffer(VertexConsumer in, Copy copy, boolean ao) {
        this.in = in;
        this.copy = copy;
        this.ao = ao;
        follow = copy.follows();
    }

    static VertexConsumer wrap(VertexConsumer in, Copy copy, boolean ao) {
        // With neither ambient occlusion nor following, the consumer is returned unwrapped and
        // costs nothing per vertex.
        return ao || copy.follows() ? new LookBuffer(in, copy, ao) : in;
    }

    private static boolean grey(int col) {
        int r = col >> 16 & 255;
        return r == (col >> 8 & 255) && r == (col & 255);
    }

    @Override
    public void vertex(float x, float y, float z, float r, float g, float b, float a,
                             float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // Floats become packed ARGB. For example, r 1, g 0.5, b 0, a 1 give 0xFFFF8000.
        int color = Math.round(a * 255f) << 24 | Math.round(r * 255f) << 16
                | Math.round(g * 255f) << 8 | Math.round(b * 255f);
        // paint returns the color in the high 32 bits and the light in the low 32.
        long p = copy.paint(ao, follow, x, y, z, color, light, nx, ny, nz);
        color = (int) (p >>> 32);
        light = (int) p;
        in.vertex(x, y, z, (color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f,
                (color & 255) / 255f, (color >>> 24) / 255f, u, v, overlay, light, nx, ny, nz);
    }

    @Override public VertexConsumer vertex(double x, double y, double z) {
        // While following, element calls only fill fields, and nothing reaches the wrapped
        // consumer until the vertex ends.
        if (follow) { px = (float) x; py = (float) y; pz = (float) z; return this; }
        in.vertex(x, y, z);
        return this;
    }

    @Override public VertexConsumer color(int r, int g, int b, int a) {
        // Packed as ARGB, the same layout vertex unpacks.
        if (follow) { pc = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255; return this; }
        if (ao && r == g && r == b) {
            // a grey shade moves into alpha and the color becomes white
            a = r;
            r = g = b = 0xFF;
        }
        in.color(r, g, b, a);
        return this;
    }

    @Override public VertexConsumer uv(float u, float v) {
        if (follow) { pu = u; pv = v; return this; }
        in.uv(u, v);
        return this;
    }

    @Override public VertexConsumer overlayCoords(int u, int v) {
        // u goes in the low 16 bits and v in the high bits, as the single int the full vertex call
        // takes.
        if (follow) { po = u & 0xFFFF | v << 16; return this; }
        in.overlayCoords(u, v);
        return this;
    }

    @Override public VertexConsumer uv2(int u, int v) {
        if (follow) { pl = u & 0xFFFF | v << 16; return this; }
        in.uv2(u, v);
        return this;
    }

    @Override public VertexConsumer normal(float x, float y, float z) {
        if (follow) { nx = x; ny = y; nz = z; return this; }
        in.normal(x, y, z);
        return this;
    }

    @Override public void endVertex() {
        if (follow) {
            // The whole vertex goes out through vertex so paint applies. The wrapped
            // consumer's own end call is not made.
            vertex(px, py, pz, (pc >> 16 & 255) / 255f, (pc >> 8 & 255) / 255f,
                    (pc & 255) / 255f, (pc >>> 24) / 255f, pu, pv, po, pl, nx, ny, nz);
            return;
        }
        in.endVertex();
    }

    /**
     * Default color and its reset go straight through, even while following.
     */
    @Override public void defaultColor(int r, int g, int b, int a) { in.defaultColor(r, g, b, a); }
    @Override public void unsetDefaultColor() { in.unsetDefaultColor(); }
}
