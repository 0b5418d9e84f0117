// Stand-in for the game's maths library: a translation, left rotation, scale and right rotation, as one matrix.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Transformation {
    private final Matrix4f matrix;

    public Transformation(Vector3f translation, Quaternionf left, Vector3f scale, Quaternionf right) {
        matrix = new Matrix4f().translation(translation).rotate(left).scale(scale).rotate(right);
    }

    public Matrix4f getMatrix() { return matrix; }
    public Matrix4f m_252783_() { return getMatrix(); }
}
