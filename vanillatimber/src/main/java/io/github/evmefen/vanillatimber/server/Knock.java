package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.core.Timeline;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Knockback that follows the fall instead of being a single instant hit. Each frame sweeps the
 * angles the trunk passed since the previous one, so a mob is pushed when the trunk reaches it,
 * and only once.
 */
final class Knock {
    /** Delivered knockback is the trunk's speed at the mob times this... */
    static final double PER_SPEED = 1.0;
    /** ...clamped so a mob right at the end of a tall fast trunk is not launched. */
    static final double MIN = 0.4, MAX = 1.0;

    // How far past a mob's hitbox the trunk still counts as touching it.
    private static final double SLACK = 0.1;

    private final Fall fall;
    private final int last;          // frame of the impact: past that the trunk has come to rest
    private final double dirX, dirZ; // horizontal fall direction
    private final double reach;      // pivot to crown-sphere centre
    private final double trunk, crown, lz;

    private final IntOpenHashSet hit = new IntOpenHashSet();
    private double ns;
    private int frames;
    private double maxNs;

    Knock(Fall fall) {
        this.fall = fall;

        int last = -1;
        for (Timeline.Event e : fall.tl.events) {
            // Knockback ends at the impact frame.
            if (e.kind() == Timeline.Kind.IMPACT) {
                last = e.tick();
                break;
            }
        }
        this.last = last;

        // Horizontal direction of the fall, from the fall's yaw.
        Vec3 d = Fx.local(Vec3.f_82478_, 90, fall.yaw(), 1, 0);
        double h = Math.hypot(d.f_82479_, d.f_82481_);
        this.dirX = d.f_82479_ / h; this.dirZ = d.f_82481_ / h;

        this.reach = fall.tree.spec().h() + 0.5;
        this.trunk = fall.tree.hw() / 1000.0;
        // Never below the trunk.
        this.crown = Math.max(trunk, fall.tree.cw() / 1000.0);
        this.lz = fall.lz;
    }

    /** Mean milliseconds per timed frame, for the perf report. */
    double meanMs() { return frames == 0 ? 0 : ns / frames / 1e6; }
    /** Worst timed frame in milliseconds. */
    double maxMs() { return maxNs / 1e6; }
    int frames() { return frames; }

    void step(int frame) {
        // Only from the first frame up to the impact, and only when knockback is on.
        if (frame < 1 || frame > last || last < 0 || !Config.on(Config.Key.KNOCKBACK)) return;
        boolean timed = Falls.timed();
        // The clock is read only when timing is on, so an untimed frame skips both nanoTime calls.
        long t = timed ? System.nanoTime() : 0;
        sweep(frame);
        if (timed) {
            long dt = System.nanoTime() - t;
            ns += dt;
            maxNs = Math.max(maxNs, dt);
            frames++;
        }
    }

    private void sweep(int frame) {
        Timeline tl = fall.tl;
        // Timeline angles are stored in hundredths of a degree, so 4550 becomes 45.5 degrees.
        double p0 = tl.p[frame - 1] / 100.0, p1 = tl.p[frame] / 100.0;
        // The 0.01 degree widening lets a mob lying exactly on a frame boundary still fall inside
        // one of the two neighbouring ranges.
        double lo = Math.min(p0, p1) - 0.01, hi = Math.max(p0, p1) + 0.01;

        // Bounds of the root and of the crown centre at three points of this step.
        double ox = fall.x, oz = fall.z, oy = fall.y0 + tl.dy[frame];
        double minX = ox, maxX = ox, minY = oy, maxY = oy, minZ = oz, maxZ = oz;

        for (int i = 0; i <= 2; i++) {
            double p = p0 + (p1 - p0) * i / 2.0;
            double sp = Math.sin(Math.toRadians(p)), cp = Math.cos(Math.toRadians(p));
            // Crown-sphere centre in the fall plane...
            double u = reach * sp + lz * cp;
            // ...out to the world. u lies along the fall direction, y is up.
            double wx = ox + u * dirX, wz = oz + u * dirZ, wy = oy + reach * cp - lz * sp;
            minX = Math.min(minX, wx); maxX = Math.max(maxX, wx);
            minY = Math.min(minY, wy); maxY = Math.max(maxY, wy);
            minZ = Math.min(minZ, wz); maxZ = Math.max(maxZ, wz);
        }

        // Straight lines between the samples cut the arc's corners by its sagitta: pad by it,
        // by the crown and by a margin.
        double span = Math.abs(p1 - p0);
        // For example, reach 10 and a 10 degree step give 10 * (1 - cos 5°), or about 0.038
        // blocks.
        double sag = reach * (1 - Math.cos(Math.toRadians(span / 2)));
        AABB box = new AABB(minX, minY, minZ, maxX, maxY, maxZ)
            .m_82400_(crown + 2 + sag);

        // Ids already in hit are filtered out here, which is what limits each mob to one push.
        var victims = fall.level.m_6443_(Mob.class, box, m ->
            m.m_6084_() && !m.m_5833_() && !m.m_20159_() && !hit.contains(m.m_19879_()));
        if (victims.isEmpty()) return;

        for (Mob m : victims) {
            double v = test(m, ox, oy, oz, lo, hi, Math.toRadians(span));
            if (v >= 0) knock(m, v);
        }
    }

    /** Swept test for one mob. Returns the trunk's speed where it meets the mob, or -1 for a miss. */
    private double test(Mob m, double ox, double oy, double oz, double lo, double hi, double spanRad) {
        // The real hitbox, inflated.
        double wide = m.m_20205_() / 2 + SLACK, tall = m.m_20206_() / 2 + SLACK;

        // Mob centre relative to the root, folded into the fall plane: d along the direction,
        // forward off the pivot, s across it.
        double rx = m.m_20185_() - ox, ry = m.m_20186_() + m.m_20206_() / 2 - oy, rz = m.m_20189_() - oz;
        double d = rx * dirX + rz * dirZ;
        double s = rz * dirX - rx * dirZ;
        // The floor keeps fhi / rho finite when the mob's centre sits on the pivot.
        double rho = Math.max(Math.hypot(d, ry), 0.001);
        // Angle of the mob from the vertical, toward the fall direction.
        double ang = Math.toDegrees(Math.atan2(d, ry));

        // Widest distance from the trunk axis at which the mob can still be touched.
        double R = crown + Math.max(wide, tall);

        // Swing angles at which the mob's offset from the trunk axis lies within that band,
        // intersected with the angles swept this step.
        double flo = lz - R, fhi = lz + R;
        // A larger offset from the axis needs a smaller swing angle, so the far edge fhi gives the
        // low bound. The clamp keeps asin defined when the mob is closer to the pivot than the
        // band.
        double bLo = ang - Math.toDegrees(Math.asin(Mth.m_14008_(fhi / rho, -1, 1)));
        double bHi = ang - Math.toDegrees(Math.asin(Mth.m_14008_(flo / rho, -1, 1)));
        double applo = Math.max(lo, bLo), apphi = Math.min(hi, bHi);
        if (applo > apphi) return -1; // radius-clear at every swing angle

        // Three points: the range's ends and its middle.
        for (int i = 0; i <= 2; i++) {
            double p = applo + (apphi - applo) * i / 2.0;
            double rp = Math.toRadians(p);
            double pr = Math.toRadians(ang - p);
            double pf = rho * Math.cos(pr);
            double pa = rho * Math.sin(pr);

            // Points more than a quarter block behind the pivot, or past the tip by more than the
            // mob's half-width, cannot touch the trunk.
            if (pf < -0.25 || pf > reach + wide) continue;

            // Past the root stretch the crown's width applies, before it the trunk's.
            boolean canopy = pf >= fall.tree.spec().rs();
            double half = canopy ? crown : trunk;
            // The mob's half-extent toward the trunk at this swing angle.
            double extent = Math.abs(Math.cos(rp)) * wide + Math.abs(Math.sin(rp)) * tall;
            // The mob must overlap both in the fall plane and across it.
            if (Math.abs(pa - lz) <= half + extent && Math.abs(s) <= half + wide)
                // Distance from the pivot times the angle swept this step.
                return rho * spanRad;
        }
        return -1;
    }

    private void knock(Mob m, double speed) {
        hit.add(m.m_19879_());
        m.knockback(Mth.m_14008_(speed * PER_SPEED, MIN, MAX), -dirX, -dirZ);
        // Half hearts, to hostile mobs only.
        int damage = Config.get(Config.Key.TRUNK_DAMAGE);
        if (m instanceof Enemy && damage > 0) m.hurt(m.damageSources().generic(), damage);
        Fx.bonk(fall.level, m.position());
    }
}
