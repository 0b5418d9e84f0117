// Stand-in for the host game: a pair of floats, here a rotation (x pitch, y yaw).
package net.minecraft.world.phys;

public class Vec2 {
    public final float x, y;
    public final float f_82470_, f_82471_;

    public Vec2(float x, float y) {
        this.x = f_82470_ = x;
        this.y = f_82471_ = y;
    }
}
