// Stand-in for the host game: a point in the world.
package net.minecraft.world.phys;

import java.util.Locale;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public static final Vec3 f_82478_ = ZERO;

    public final double x, y, z;
    public final double f_82479_, f_82480_, f_82481_;

    public Vec3(double x, double y, double z) {
        this.x = f_82479_ = x;
        this.y = f_82480_ = y;
        this.z = f_82481_ = z;
    }

    public static Vec3 atCenterOf(Vec3i pos) { return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5); }
    public static Vec3 m_82512_(Vec3i pos) { return atCenterOf(pos); }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 m_82520_(double dx, double dy, double dz) { return add(dx, dy, dz); }

    public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }
    public Vec3 m_82549_(Vec3 o) { return add(o); }

    public Vec3 subtract(Vec3 o) { return add(-o.x, -o.y, -o.z); }
    public Vec3 m_82546_(Vec3 o) { return subtract(o); }

    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public Vec3 m_82490_(double f) { return scale(f); }

    public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public Vec3 m_82537_(Vec3 o) { return cross(o); }

    public double length() { return Math.sqrt(lengthSqr()); }
    public double m_82553_() { return length(); }

    public double distanceToSqr(Vec3 o) { return subtract(o).lengthSqr(); }
    public double m_82557_(Vec3 o) { return distanceToSqr(o); }

    public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }
    public double m_82554_(Vec3 o) { return distanceTo(o); }

    public double lengthSqr() { return x * x + y * y + z * z; }

    /**
     * Rounds each coordinate to two decimals, unlike the game's Vec3, which prints every
     * coordinate in full.
     */
    @Override public String toString() { return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x, y, z); }
}
