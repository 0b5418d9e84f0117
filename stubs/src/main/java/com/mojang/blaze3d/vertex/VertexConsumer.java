// Stand-in for the host game: receives vertices, element by element (each closed by endVertex) or whole. Both
// the older element names and the newer ones (addVertex, setColor, ...) are here, each set passing to the other,
// so a consumer written with either set takes calls made with either; a newer one ends each vertex by itself.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    default VertexConsumer vertex(double x, double y, double z) { return addVertex((float) x, (float) y, (float) z); }

    default VertexConsumer color(int r, int g, int b, int a) { return setColor(r, g, b, a); }

    default VertexConsumer uv(float u, float v) { return setUv(u, v); }

    default VertexConsumer overlayCoords(int u, int v) { return setUv1(u, v); }

    default VertexConsumer uv2(int u, int v) { return setUv2(u, v); }

    default VertexConsumer normal(float x, float y, float z) { return setNormal(x, y, z); }

    default void endVertex() {}

    default void defaultColor(int r, int g, int b, int a) {}

    default void unsetDefaultColor() {}

    default void vertex(float x, float y, float z, float r, float g, float b, float a,
                        float u, float v, int overlay, int light, float nx, float ny, float nz) {
        addVertex(x, y, z, (int) (a * 255f) << 24 | (int) (r * 255f) << 16 | (int) (g * 255f) << 8 | (int) (b * 255f),
                u, v, overlay, light, nx, ny, nz);
    }

    default VertexConsumer addVertex(float x, float y, float z) { return vertex((double) x, y, z); }

    default VertexConsumer setColor(int r, int g, int b, int a) { return color(r, g, b, a); }

    default VertexConsumer setColor(int argb) { return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24); }

    default VertexConsumer setUv(float u, float v) { return uv(u, v); }

    default VertexConsumer setUv1(int u, int v) { return overlayCoords(u, v); }

    default VertexConsumer setUv2(int u, int v) { return uv2(u, v); }

    default VertexConsumer setNormal(float x, float y, float z) { return normal(x, y, z); }

    /** A whole vertex: position, ARGB colour, texture, packed overlay and light, normal. */
    default void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                           float nx, float ny, float nz) {
        addVertex(x, y, z).setColor(color).setUv(u, v).setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF)
                .setUv2(light & 0xFFFF, light >> 16 & 0xFFFF).setNormal(nx, ny, nz);
        endVertex();
    }
}
