// Stand-in for the host game: a stack of transforms for drawing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f())); }

    public void pushPose() { poses.addLast(new Pose(new Matrix4f(poses.getLast().pose))); }

    public void popPose() { poses.removeLast(); }

    public void translate(double x, double y, double z) { poses.getLast().pose.translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { poses.getLast().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) { poses.getLast().pose.scale(x, y, z); }

    public void mulPose(Quaternionf rotation) { poses.getLast().pose.rotate(rotation); }

    public void mulPose(Matrix4f matrix) { poses.getLast().pose.mul(matrix); }

    /** Rotates about the point (x, y, z). */
    public void rotateAround(Quaternionf rotation, float x, float y, float z) { poses.getLast().pose.rotateAround(rotation, x, y, z); }

    public Pose last() { return poses.getLast(); }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f pose() { return pose; }
    }
}
