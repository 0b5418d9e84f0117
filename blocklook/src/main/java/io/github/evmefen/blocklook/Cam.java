package io.github.evmefen.blocklook;

import net.minecraft.world.phys.Vec3;
import net.minecraft.client.Minecraft;

import org.joml.Quaternionf;

/**
 * Frame geometry: the camera's position and rotation.
 */
final class Cam {
    private Cam() {}

    /** Camera position right now. */
    static Vec3 position(Minecraft mc) {
        // Read on every call, so it reflects the camera at the moment of calling.
        return mc.gameRenderer.getMainCamera().getPosition();
    }

    /** The camera rotation with one extra half turn about Y, mapping view-space
     *  vectors to world axes. */
    static Quaternionf viewToWorld(Minecraft mc) {
        // Copied into a new quaternion, so rotateY does not change the camera's own rotation.
        return new Quaternionf(mc.gameRenderer.getMainCamera().rotation()).rotateY((float) Math.PI);
    }
}
