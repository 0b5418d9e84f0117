// Stand-in for the host game: where the player looks from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private final Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 getPosition() { return position; }

    public Quaternionf rotation() { return rotation; }

}
