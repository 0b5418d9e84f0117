// Stand-in for the host game: a vertex buffer that keeps what was drawn into it, so a run can print it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One finished vertex: position, ARGB colour, texture, packed overlay and light, normal, and the elements a
     *  shader mod adds to it (null without one). */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz, int[] extra) {}

    public final List<Vertex> vertices = new ArrayList<>();
    private double x, y, z;
    private int color = -1, overlay, light;
    private float u, v, nx, ny, nz;
    private int defaultColor;
    private boolean hasDefaultColor;
    /** What a shader mod adds to the vertex being written, set before it ends. */
    private int[] extra;

    public BufferBuilder(int capacity) {}

    @Override public VertexConsumer vertex(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override public VertexConsumer color(int r, int g, int b, int a) {
        color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255;
        return this;
    }

    @Override public VertexConsumer uv(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override public VertexConsumer overlayCoords(int u, int v) {
        overlay = u & 0xFFFF | v << 16;
        return this;
    }

    @Override public VertexConsumer uv2(int u, int v) {
        light = u & 0xFFFF | v << 16;
        return this;
    }

    @Override public VertexConsumer normal(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    @Override public void endVertex() {
        vertices.add(new Vertex((float) x, (float) y, (float) z, hasDefaultColor ? defaultColor : color,
                u, v, overlay, light, nx, ny, nz, extra));
    }

    @Override public void defaultColor(int r, int g, int b, int a) {
        defaultColor = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255;
        hasDefaultColor = true;
    }

    @Override public void unsetDefaultColor() { hasDefaultColor = false; }
}
