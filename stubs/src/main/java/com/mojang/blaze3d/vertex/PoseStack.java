// Stand-in for the host game: a stack of transforms for drawing, each with the matrix that turns normals along.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { poses.addLast(new Pose(new Matrix4f(poses.getLast().pose), new Matrix3f(poses.getLast().normal))); }
    public void m_85836_() { pushPose(); }

    public void popPose() { poses.removeLast(); }
    public void m_85849_() { popPose(); }

    public void translate(double x, double y, double z) { poses.getLast().pose.translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { poses.getLast().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        poses.getLast().pose.scale(x, y, z);
        // Always divides the normal matrix by each factor; the game's PoseStack leaves it alone
        // for an equal positive scale, flips it for an equal negative one, and otherwise evens the
        // factors by their inverse cube root.
        poses.getLast().normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void mulPose(Quaternionf rotation) {
        poses.getLast().pose.rotate(rotation);
        poses.getLast().normal.rotate(rotation);
    }

    public void mulPose(Matrix4f matrix) {
        poses.getLast().pose.mul(matrix);
        poses.getLast().normal.mul(matrix.normal(new Matrix3f()));
    }

    public void mulPoseMatrix(Matrix4f matrix) { mulPose(matrix); }
    public void m_252931_(Matrix4f matrix) { mulPoseMatrix(matrix); }

    /** Rotates about the point (x, y, z). */
    public void rotateAround(Quaternionf rotation, float x, float y, float z) {
        poses.getLast().pose.rotateAround(rotation, x, y, z);
        poses.getLast().normal.rotate(rotation);
    }

    public Pose last() { return poses.getLast(); }
    public Pose m_85850_() { return last(); }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix4f m_252922_() { return pose(); }

        public Matrix3f normal() { return normal; }
        public Matrix3f m_252943_() { return normal(); }
    }
}
