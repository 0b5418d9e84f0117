package io.github.evmefen.blocklook;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Quaternionf;

/**
 * Frame geometry: the camera's position and rotation.
 */
final class Cam {
    private Cam() {}

    /** Camera position right now. */
    static class_243 position(class_310 mc) {
        // Read on every call, so it reflects the camera at the moment of calling.
        return mc.field_1773.method_19418().method_19326();
    }

    /** The camera rotation with one extra half turn about Y, mapping view-space
     *  vectors to world axes. */
    static Quaternionf viewToWorld(class_310 mc) {
        // Copied into a new quaternion, so rotateY does not change the camera's own rotation.
        return new Quaternionf(mc.field_1773.method_19418().method_23767()).rotateY((float) Math.PI);
    }
}
