// Stand-in for the host game: receives vertices element by element, each closed by endVertex.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);

    VertexConsumer color(int r, int g, int b, int a);

    VertexConsumer uv(float u, float v);

    VertexConsumer overlayCoords(int u, int v);

    VertexConsumer uv2(int u, int v);

    VertexConsumer normal(float x, float y, float z);

    void endVertex();

    void defaultColor(int r, int g, int b, int a);

    void unsetDefaultColor();

    default void vertex(float x, float y, float z, float r, float g, float b, float a,
                        float u, float v, int overlay, int light, float nx, float ny, float nz) {
        vertex(x, y, z);
        color((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
        uv(u, v);
        overlayCoords(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
        uv2(light & 0xFFFF, light >> 16 & 0xFFFF);
        normal(nx, ny, nz);
        endVertex();
    }
}
