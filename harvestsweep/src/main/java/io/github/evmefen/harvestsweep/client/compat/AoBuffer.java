package io.github.evmefen.harvestsweep.client.compat;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Moves the brightness of grey vertex colours (r=g=b) into alpha and sets RGB to full white.
 *  Chromatic tints pass untouched; everything else is forwarded as is. */
final class AoBuffer implements VertexConsumer {
    private final VertexConsumer in;

    AoBuffer(VertexConsumer in) { this.in = in; }

    /**
     * Compares only the three RGB bytes, so alpha never affects the test.
     */
    private static boolean grey(int c) {
        int r = (c >> 16) & 0xFF;
        return r == ((c >> 8) & 0xFF) && r == (c & 0xFF);
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        // Returns the wrapper, not the inner consumer, so chained calls keep passing through the
        // conversion.
        in.addVertex(x, y, z); return this;
    }
    @Override public void addVertex(float x, float y, float z, int color,
                                    float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // A grey ARGB colour keeps its red byte as alpha, so 0xFF808080 becomes 0x80FFFFFF; any
        // incoming alpha is dropped.
        if (grey(color)) color = (((color >> 16) & 0xFF) << 24) | 0xFFFFFF;
        in.addVertex(x, y, z, color, u, v, overlay, light, nx, ny, nz);
    }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) {
        // The caller's alpha is discarded for greys; 128,128,128,255 is forwarded as
        // 255,255,255,128.
        if (r == g && r == b) { a = r; b = g = r = 255; }      // alpha from the dim channel, RGB full
        in.setColor(r, g, b, a);
        return this;
    }
    @Override public VertexConsumer setColor(int color) {
        if (grey(color)) color = (((color >> 16) & 0xFF) << 24) | 0xFFFFFF;
        in.setColor(color);
        return this;
    }
    @Override public VertexConsumer setUv(float u, float v) { in.setUv(u, v); return this; }
    @Override public VertexConsumer setUv1(int u, int v) { in.setUv1(u, v); return this; }
    @Override public VertexConsumer setUv2(int u, int v) { in.setUv2(u, v); return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { in.setNormal(x, y, z); return this; }
}
