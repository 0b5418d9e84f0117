// Stand-in for the host game: receives vertices, element by element (each closed by endVertex) or whole. Both
// the older element names and the newer ones (addVertex, setColor, ...) are here, each set passing to the other,
// so a consumer written with either set takes calls made with either; a newer one ends each vertex by itself. The
// older names are there under their SRG names too, each passing to its plain name.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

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

    default VertexConsumer m_5483_(double x, double y, double z) { return vertex(x, y, z); }

    /** A position moved by the matrix. */
    default VertexConsumer vertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return vertex(p.x, p.y, p.z);
    }
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return vertex(pose, x, y, z); }

    default VertexConsumer m_6122_(int r, int g, int b, int a) { return color(r, g, b, a); }

    default VertexConsumer m_7421_(float u, float v) { return uv(u, v); }

    default VertexConsumer overlayCoords(int packed) { return overlayCoords(packed & 0xFFFF, packed >> 16 & 0xFFFF); }
    default VertexConsumer m_86008_(int packed) { return overlayCoords(packed); }
    default VertexConsumer m_7122_(int u, int v) { return overlayCoords(u, v); }

    default VertexConsumer uv2(int packed) { return uv2(packed & 0xFFFF, packed >> 16 & 0xFFFF); }
    default VertexConsumer m_85969_(int packed) { return uv2(packed); }
    default VertexConsumer m_7120_(int u, int v) { return uv2(u, v); }

    default VertexConsumer m_5601_(float x, float y, float z) { return normal(x, y, z); }

    default void m_5752_() { endVertex(); }

    default void m_7404_(int r, int g, int b, int a) { defaultColor(r, g, b, a); }

    default void m_141991_() { unsetDefaultColor(); }

    /** A quad of a block model at the pose: each corner's colour times its brightness and the tint (and the colour
     *  the model gives the corner, when readExisting), with its light. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float r, float g, float b, int[] lights,
                             int overlay, boolean readExisting) {
        m_85995_(pose, quad, brightness, r, g, b, lights, overlay, readExisting);
    }
    default void m_85995_(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float r, float g, float b, int[] lights,
                          int overlay, boolean readExisting) {
        Direction d = quad.getDirection();
        Vector3f n = pose.normal().transform(new Vector3f(d.getStepX(), d.getStepY(), d.getStepZ())).normalize();
        int[] v = quad.getVertices();
        for (int i = 0; i < 4; i++) {
            int o = i * 8, c = readExisting ? v[o + 3] : -1;
            Vector3f p = pose.pose().transformPosition(Float.intBitsToFloat(v[o]), Float.intBitsToFloat(v[o + 1]),
                    Float.intBitsToFloat(v[o + 2]), new Vector3f());
            // The model's colour is ABGR: red in the low byte.
            vertex(p.x, p.y, p.z, (c & 255) / 255f * brightness[i] * r, (c >> 8 & 255) / 255f * brightness[i] * g,
                    (c >> 16 & 255) / 255f * brightness[i] * b, 1f, Float.intBitsToFloat(v[o + 4]), Float.intBitsToFloat(v[o + 5]),
                    overlay, lights[i], n.x, n.y, n.z);
        }
    }
}
