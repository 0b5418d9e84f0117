// Stand-in for the host game: a translation, left rotation, scale and right rotation, as one matrix.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Transformation {
    private final Vector3f translation, scale;
    private final Quaternionf left, right;
    private final Matrix4f matrix;

    public Transformation(Vector3f translation, Quaternionf left, Vector3f scale, Quaternionf right) {
        this.translation = new Vector3f(translation);
        this.left = new Quaternionf(left);
        this.scale = new Vector3f(scale);
        this.right = new Quaternionf(right);
        matrix = new Matrix4f().translation(translation).rotate(left).scale(scale).rotate(right);
    }

    public Matrix4f getMatrix() { return matrix; }
    public Matrix4f m_252783_() { return getMatrix(); }

    public Quaternionf getLeftRotation() { return new Quaternionf(left); }
    public Quaternionf m_253244_() { return getLeftRotation(); }

    /** The way from this one to the other at progress t: translation and scale straight, rotations along the sphere. */
    public Transformation slerp(Transformation to, float t) {
        return new Transformation(translation.lerp(to.translation, t, new Vector3f()), left.slerp(to.left, t, new Quaternionf()),
                scale.lerp(to.scale, t, new Vector3f()), right.slerp(to.right, t, new Quaternionf()));
    }
}
