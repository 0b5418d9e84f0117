package io.github.evmefen.vanillatimber.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2397;
import net.minecraft.class_2398;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_7923;
import net.minecraft.class_9381;

/**
 * All methods are static, so the constructor is private.
 */
final class Fx {
    private Fx() {}

    /**
     * A pop closer to a listener than this plays at its own spot, even when the stump is nearer.
     */
    private static final double POP_NEAR = 8.0;

    /**
     * With a null player, the sound goes to every player in range.
     */
    static void sound(class_3218 level, class_243 at, class_3414 sound, float volume, float pitch) {
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15245, volume, pitch);
    }

    static void particle(class_3218 level, class_2394 p, class_243 at, double dx, double dy, double dz, double speed, int count) {
        level.method_65096(p, at.field_1352, at.field_1351, at.field_1350, count, dx, dy, dz, speed);
    }

    static class_2388 block(class_2680 state) {
        return new class_2388(class_2398.field_11217, state);
    }

    /**
     * Shorthand with no sideways offset. Pitch and yaw are in degrees.
     */
    static class_243 local(class_243 from, double pitch, double yaw, double up, double forward) {
        return local(from, new class_241((float) pitch, (float) yaw), 0, up, forward);
    }

    /**
     * Moves from along the axes of a rotation given in degrees, reading field_1342 as yaw and
     * field_1343 as pitch. At pitch 0 and yaw 0, forward is +Z, up is +Y and left is +X. At pitch
     * 90 the up axis lies flat along the yaw heading, so stepping "up" walks along a fallen trunk.
     */
    static class_243 local(class_243 from, class_241 rot, double left, double up, double forward) {
        float yaw = (rot.field_1342 + 90) * (float) (Math.PI / 180);
        float pitch = -rot.field_1343 * (float) (Math.PI / 180);
        // The up axis is the forward axis tilted a further 90 degrees, so the two stay at right
        // angles.
        float pitchUp = (-rot.field_1343 + 90) * (float) (Math.PI / 180);
        class_243 fwd = new class_243(
            class_3532.method_15362(yaw) * class_3532.method_15362(pitch), class_3532.method_15374(pitch),
            class_3532.method_15374(yaw) * class_3532.method_15362(pitch));
        class_243 upv = new class_243(
            class_3532.method_15362(yaw) * class_3532.method_15362(pitchUp), class_3532.method_15374(pitchUp),
            class_3532.method_15374(yaw) * class_3532.method_15362(pitchUp));
        class_243 lft = fwd.method_1036(upv).method_1021(-1);
        return new class_243(
            from.field_1352 + fwd.field_1352 * forward + upv.field_1352 * up + lft.field_1352 * left,
            from.field_1351 + fwd.field_1351 * forward + upv.field_1351 * up + lft.field_1351 * left,
            from.field_1350 + fwd.field_1350 * forward + upv.field_1350 * up + lft.field_1350 * left);
    }

    /**
     * Tints are RGB in the 0 to 1 range. Null gets the same plain tint as the final fallback. A
     * block that isn't leafy gets a particle built from its default state instead of a tint.
     */
    static class_2394 leafParticle(class_2680 leaf) {
        if (leaf == null) return tinted(0.282F, 0.710F, 0.094F);
        if (!leafy(leaf)) return new class_2388(class_2398.field_11206, leaf.method_26204().method_9564());
        if (leaf.method_27852(class_2246.field_42731)) return class_2398.field_43379;
        if (leaf.method_27852(class_2246.field_54714)) return class_2398.field_55169;
        if (leaf.method_27852(class_2246.field_10539)) return tinted(0.502F, 0.655F, 0.333F);
        if (leaf.method_27852(class_2246.field_9988)) return tinted(0.380F, 0.600F, 0.380F);
        if (leaf.method_27852(class_2246.field_37551)) return tinted(0.573F, 0.776F, 0.282F);
        if (leaf.method_27852(class_2246.field_28673)) return tinted(0.550F, 0.720F, 0.280F);
        if (leaf.method_27852(class_2246.field_28674)) return tinted(0.600F, 0.680F, 0.360F);
        return tinted(0.282F, 0.710F, 0.094F);
    }

    /**
     * Either the tag or the block's class is enough, so leaves outside the tag still count.
     */
    static boolean leafy(class_2680 leaf) {
        return leaf.method_26164(class_3481.field_15503) || (Object) leaf.method_26204() instanceof class_2397;
    }

    private static class_2394 tinted(float r, float g, float b) {
        return class_9381.method_58255(class_2398.field_55880, r, g, b);
    }

    static void chop(class_3218 level, Fall f, class_243 at) {
        Tree t = f.tree;
        sound(level, at, class_3417.field_15215, 1F, 0.6F);
        // For a hanging tree the smoke goes half a block below the cut; otherwise it goes half a
        // block above.
        particle(level, class_2398.field_50252,
            at.method_1031(0, t.hang() ? -0.5 : 0.5, 0), 0.25, 0.2, 0.25, 0, 1);
        // Trees with no leaf state get no crown effects.
        if (t.leaf() == null) return;
        // The crown point is f.lz forward along the yaw at level pitch, then f.cy up.
        class_243 crown = local(at, 0, t.yaw(), 0, f.lz).method_1031(0, f.cy, 0);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0, 4);
        sound(level, at.method_1031(0, 3, 0), class_3417.field_28565, 0.7F, 1.2F);
        particle(level, block(t.leaf().method_26204().method_9564()), crown, f.cr, 0.8, f.cr, 0.05, 20);
    }

    /**
     * Same effects as chop, but with larger particle counts.
     */
    static void instant(class_3218 level, Fall f, class_243 at) {
        particle(level, class_2398.field_50252,
            at.method_1031(0, 1, 0), 0.5, 0.6, 0.5, 0, 3);
        sound(level, at, class_3417.field_15215, 1F, 0.6F);
        Tree t = f.tree;
        if (t.leaf() == null) return;
        class_243 crown = local(at, 0, t.yaw(), 0, f.lz).method_1031(0, f.cy, 0);
        sound(level, crown, class_3417.field_28565, 0.8F, 1.1F);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0, 8);
        particle(level, block(t.leaf().method_26204().method_9564()), crown, f.cr, 0.8, f.cr, 0.05, 40);
    }

    static void land(class_3218 level, Fall f, class_243 at) {
        sound(level, at, class_3417.field_14607, 1F, 0.6F);
        sound(level, at, class_3417.field_14928, 0.6F, 1.1F);
        // The burst sits 0.15 up and f.lz forward along the heading, at level pitch.
        class_243 p = local(at, 0, f.tree.yaw(), 0.15, f.lz);
        particle(level, class_2398.field_50252, p, 0.4, 0.05, 0.4, 0, 3);
        particle(level, block(f.tree.log()), p, 0.4, 0.1, 0.4, 0, 8);
    }

    static void creak(class_3218 level, class_243 at) {
        sound(level, at, class_3417.field_14664, 1F, 0.5F);
    }

    static void crack(class_3218 level, Fall f, class_243 at) {
        sound(level, at, class_3417.field_15215, 0.9F, 0.55F);
        sound(level, at, class_3417.field_14742, 0.3F, 0.9F);
        particle(level, block(f.tree.log()), at.method_1031(0, 0.2, 0), 0.3, 0.1, 0.3, 0, 6);
    }

    static void whoosh(class_3218 level, class_243 at) {
        sound(level, at, class_3417.field_14706, 0.8F, 0.6F);
    }

    static void thud(class_3218 level, class_243 at, float volume, float pitch) {
        sound(level, at, class_3417.field_14607, volume, pitch);
        sound(level, at, class_3417.field_14928, volume, pitch);
    }

    /**
     * Bursts particles along the fallen trunk and returns a point for every
     * other crown block.
     */
    static List<class_243> impact(class_3218 level, Fall f, class_243 at, double pitch) {
        Tree t = f.tree;
        sound(level, at, class_3417.field_14928, 1.6F, 0.6F);
        sound(level, at, class_3417.field_15215, 1.2F, 0.5F);
        sound(level, at, class_3417.field_28565, 1.4F, 0.7F);
        sound(level, at, class_3417.field_28565, 1.0F, 1.1F);
        List<class_243> points = new ArrayList<>();
        // cw is stored in thousandths, so 1500 gives a spread of 1.5 blocks.
        double cw = t.cw() / 1000.0;
        int rs = t.spec().rs();
        int h = t.spec().h();
        // With no leaf state, no crown bursts run and the returned list is empty.
        class_2388 leaf = t.leaf() == null ? null : block(t.leaf().method_26204().method_9564());
        // crowns that aren't leaves get a bigger burst
        int burst = t.leaf() != null && !leafy(t.leaf()) ? 36 : 24;
        class_2388 log = block(t.log());
        // Starts 0.5 up the tilted trunk and advances one block per step. Indexes from rs upward
        // are crown; the rest are log.
        class_243 p = local(at, pitch, t.yaw(), 0.5, f.lz);
        for (int k = 0; k < h; k++) {
            boolean even = k % 2 == 0;
            if (k >= rs && leaf != null) {
                particle(level, leaf, p.method_1031(0, 0.5, 0), cw, cw, cw, 0.09, burst);
                particle(level, class_2398.field_50252, p.method_1031(0, 0.5, 0), cw, cw, cw, 0, 3);
                // Parity is taken on k, not counted from rs. With an odd rs, the first crown block
                // gets no point.
                if (even) points.add(p.method_1031(0, 0.5, 0));
            }
            particle(level, class_2398.field_46763, p.method_1031(0, -0.3, 0), 0.35, 0.05, 0.35, 0.02, 3);
            if (k < rs && even) particle(level, log, p, 0.4, 0.3, 0.4, 0, 5);
            p = local(p, pitch, t.yaw(), 1, 0);
        }
        class_243 flutter = local(at, pitch, t.yaw(), f.cy, f.lz).method_1031(0, 0.6, 0);
        particle(level, f.leafParticle, flutter, f.cr, 0.4, f.cr, 0, 6);
        return points;
    }

    static void inhale(class_3218 level, class_243 at) {
        sound(level, at, class_3417.field_15148, 1F, 0.6F);
    }

    /**
     * Puffs along the trunk and at the crown; the puffs go only to players
     * that Viewers doesn't count as local.
     */
    static void poof(class_3218 level, Fall f, class_243 at, double pitch) {
        Tree t = f.tree;
        sound(level, at, class_3417.field_15065, 1.6F, 0.6F);
        sound(level, at, class_3417.field_15065, 1.2F, 1.1F);
        sound(level, at, class_3417.field_15133, 1.2F, 1.0F);
        sound(level, at, class_3417.field_14983, 1.2F, 0.6F);
        int h = t.spec().h();
        // Keeps the trunk positions under 48: h 47 gives 47 positions, and h 60 steps by 2 for 30.
        int step = Math.max(1, h / 24);
        double cw = t.cw() / 1000.0;
        class_243 p = local(at, pitch, t.yaw(), 0.5, f.lz);
        for (int k = 0; k < h; k += step) {
            vanillaOnly(level, class_2398.field_11203, p.method_1031(0, 0.5, 0), cw * 0.5 + 0.1, 0.3, cw * 0.5 + 0.1, 0.02, 7);
            vanillaOnly(level, class_2398.field_11204, p.method_1031(0, 0.5, 0), cw * 0.4, 0.25, cw * 0.4, 0.015, 4);
            vanillaOnly(level, class_2398.field_50252, p.method_1031(0, 0.5, 0), cw * 0.4, 0.2, cw * 0.4, 0, 1);
            p = local(p, pitch, t.yaw(), step, 0);
        }
        class_243 mid = local(at, pitch, t.yaw(), h / 2.0, f.lz).method_1031(0, 0.8, 0);
        vanillaOnly(level, class_2398.field_11203, mid, 0.35, 0.35, 0.35, 0.04, 14);
        class_243 crown = local(at, pitch, t.yaw(), f.cy, f.lz).method_1031(0, 0.6, 0);
        vanillaOnly(level, class_2398.field_11203, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.04, 14);
        vanillaOnly(level, class_2398.field_11204, crown, f.cr * 0.5, 0.35, f.cr * 0.5, 0.03, 8);
        // These two go to all players through particle(), unlike the puffs above.
        particle(level, f.leafParticle, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.05, 10);
        particle(level, block(t.log()), at.method_1031(0, 0.4, 0), 0.3, 0.2, 0.3, 0.06, 6);
    }

    // sends the particles to every player that Viewers doesn't count as local
    static void vanillaOnly(class_3218 level, class_2394 particle, class_243 at,
                            double dx, double dy, double dz, double speed, int count) {
        for (class_3222 pl : level.method_18456()) {
            if (Viewers.local(pl)) continue;
            // Sent to one player at a time, so the skipped players receive nothing.
            level.method_14166(pl, particle, false, false,
                at.field_1352, at.field_1351, at.field_1350, count, dx, dy, dz, speed);
        }
    }

    static void bonk(class_3218 level, class_243 at) {
        sound(level, at, class_3417.field_14808, 1F, 0.7F);
        sound(level, at, class_3417.field_14562, 0.3F, 1.5F);
        particle(level, class_2398.field_11205, at, 0.25, 0.3, 0.25, 0.4, 6);
    }

    static void ringPop(class_3218 level, Fall f, class_243 at, float pitch) {
        particle(level, block(f.tree.log()), at, 0.35, 0.35, 0.35, 0.12, 22);
        particle(level, class_2398.field_50252, at, 0.25, 0.25, 0.25, 0, 2);
        popSound(level, at, f.pivot(), class_3417.field_15215, 0.7F, pitch);
        popSound(level, at, f.pivot(), class_3417.field_15219, 0.6F, pitch + 0.3F);
    }

    // Each listener hears the sound pulled toward them to no farther than the stump (or POP_NEAR),
    // and only if that spot is within 16 blocks of them.
    private static void popSound(class_3218 level, class_243 at, class_243 stump, class_3414 sound, float volume, float pitch) {
        // Every listener of this call gets the same seed.
        long seed = level.method_8409().method_43055();
        for (class_3222 pl : level.method_18456()) {
            class_243 ear = pl.method_33571();
            class_243 to = at.method_1020(ear);
            double d = to.method_1033();
            double max = Math.max(POP_NEAR, ear.method_1022(stump));
            // Take a pop 30 blocks from the ear with the stump 10 away. The sound is placed 10
            // blocks toward the pop and plays. With the stump 20 away it lands at 20 blocks, and
            // since 400 is at least 256 it is dropped.
            class_243 p = d > max ? ear.method_1019(to.method_1021(max / d)) : at;
            if (ear.method_1025(p) >= 256) continue;
            pl.field_13987.method_14364(new class_2767(
                class_7923.field_41172.method_47983(sound), class_3419.field_15245,
                p.field_1352, p.field_1351, p.field_1350, volume, pitch, seed));
        }
    }
}
