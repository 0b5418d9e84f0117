package io.github.evmefen.vanillatimber.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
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

import org.joml.Vector3f;

/**
 * The sounds and particles of a tree's fall, in one place.
 */
final class Fx {

    /**
     * The least distance {@link #popSound} pulls a pop toward a listener before sending it.
     */
    private static final double POP_NEAR = 8.0;

    /**
     * Static helpers only; never instantiated.
     */
    private Fx() {
    }

    /**
     * Every sound in this class goes through here, so all of them share one sound category.
     */
    static void sound(class_3218 level, class_243 at, class_3414 sound, float volume, float pitch) {
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15245, volume,
                pitch);
    }

    /**
     * Takes the spreads before the count, while the level call takes the count before the spreads;
     * keep the order when forwarding.
     */
    static void particle(class_3218 level, class_2394 p, class_243 at,
                         double dx, double dy, double dz, double speed, int count) {
        level.method_14199(p, at.field_1352, at.field_1351, at.field_1350, count, dx, dy, dz, speed);
    }

    static class_2388 block(class_2680 state) {
        return new class_2388(class_2398.field_11217, state);
    }

    /** A world-space offset in a tree's own frame: {@code up} along its trunk, {@code forward}
     *  along its fall. */
    static class_243 local(class_243 from, double pitch, double yaw, double up, double forward) {
        // Left offset is zero, and pitch and yaw are narrowed to float.
        return local(from, new class_241((float) pitch, (float) yaw), 0.0, up, forward);
    }

    static class_243 local(class_243 from, class_241 rot, double left, double up, double forward) {
        // 0.017453292 converts degrees to radians. Yaw is shifted by 90 before use, and pitch is
        // negated.
        float yaw = (rot.field_1342 + 90f) * 0.017453292f;
        float pitch = -rot.field_1343 * 0.017453292f;
        // upv is fwd pitched 90 degrees further in the same vertical plane, so the two are always
        // perpendicular unit vectors. For pitch 0 and yaw -90, fwd is (1,0,0) and upv is (0,1,0);
        // for pitch 90 and the same yaw, fwd is (0,-1,0) and upv is (1,0,0), so "up" then points
        // along the fall.
        float pitchUp = (-rot.field_1343 + 90f) * 0.017453292f;
        class_243 fwd = new class_243(class_3532.method_15362(yaw) * class_3532.method_15362(pitch),
                class_3532.method_15374(pitch),
                class_3532.method_15374(yaw) * class_3532.method_15362(pitch));
        class_243 upv = new class_243(class_3532.method_15362(yaw) * class_3532.method_15362(pitchUp),
                class_3532.method_15374(pitchUp),
                class_3532.method_15374(yaw) * class_3532.method_15362(pitchUp));
        // The cross product, negated, gives the third axis; for fwd (1,0,0) and upv (0,1,0) it is
        // (0,0,-1).
        class_243 lft = fwd.method_1036(upv).method_1021(-1.0);
        return new class_243(from.field_1352 + fwd.field_1352 * forward + upv.field_1352 * up + lft.field_1352 * left,
                from.field_1351 + fwd.field_1351 * forward + upv.field_1351 * up + lft.field_1351 * left,
                from.field_1350 + fwd.field_1350 * forward + upv.field_1350 * up + lft.field_1350 * left);
    }

    /** The particle for a tree's foliage: a fixed tint per leaf kind, cherry's own petals, and
     *  the block itself for crowns that are not leaves. No crown at all gets the default tint. */
    static class_2394 leafParticle(class_2680 leaf) {
        // No crown gets the same tint as an unlisted leaf kind at the end.
        if (leaf == null) {
            return tinted(0.282f, 0.71f, 0.094f);
        }
        // Crowns that are not leaves are tested first, so the cherry and tinted checks below only
        // ever see true leaves. The particle uses the block, not the exact state.
        if (!Fx.leafy(leaf)) {
            return new class_2388(class_2398.field_11206, leaf.method_26204().method_9564());
        }
        // The first match wins, so each leaf kind needs exactly one branch.
        if (leaf.method_27852(class_2246.field_42731)) {
            return class_2398.field_43379;
        }
        if (leaf.method_27852(class_2246.field_10539)) {
            return tinted(0.502f, 0.655f, 0.333f);
        }
        if (leaf.method_27852(class_2246.field_9988)) {
            return tinted(0.380f, 0.600f, 0.380f);
        }
        if (leaf.method_27852(class_2246.field_37551)) {
            return tinted(0.573f, 0.776f, 0.282f);
        }
        if (leaf.method_27852(class_2246.field_28673)) {
            return tinted(0.550f, 0.720f, 0.280f);
        }
        if (leaf.method_27852(class_2246.field_28674)) {
            return tinted(0.600f, 0.680f, 0.360f);
        }
        return tinted(0.282f, 0.71f, 0.094f);
    }

    // Leaves by tag or by block class.
    static boolean leafy(class_2680 leaf) {
        // Either test is enough, so a leaf block outside the tag still counts.
        return leaf.method_26164(class_3481.field_15503) || leaf.method_26204() instanceof class_2397;
    }

    private static class_2394 tinted(float r, float g, float b) {
        return new class_2390(new Vector3f(r, g, b), 1.f);
    }

    static void chop(class_3218 level, Fall f, class_243 at) {
        Tree t = f.tree;
        // Trunk dust sits half a block below the chop point on hanging trees and half a block
        // above it on others.
        sound(level, at, class_3417.field_15215, 1f, 0.6f);
        particle(level, class_2398.field_50252,
                at.method_1031(0, t.hang() ? -0.5 : 0.5, 0), 0.25, 0.2, 0.25, 0.0, 1);
        // Leafless trees get only the chop sound and the dust.
        if (t.leaf() == null) {
            return;
        }
        // The crown point at pitch 0: lz along the fall, then cy up.
        class_243 crown = local(at, 0.0, t.yaw(), 0, f.lz).method_1031(0, f.cy, 0);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0.0, 4);
        sound(level, at.method_1031(0, 3, 0), class_3417.field_28565, 0.7f, 1.2f);
        particle(level, block(t.leaf().method_26204().method_9564()), crown, f.cr, 0.8, f.cr, 0.05, 20);
    }

    // The last chop and the crown coming apart at once.
    static void instant(class_3218 level, Fall f, class_243 at) {
        // Same as chop, but with three dust and twice the leaf particles (8 and 40, against 4 and
        // 20).
        particle(level, class_2398.field_50252,
                at.method_1031(0, 1, 0), 0.5, 0.6, 0.5, 0.0, 3);
        sound(level, at, class_3417.field_15215, 1f, 0.6f);
        Tree t = f.tree;
        if (t.leaf() == null) {
            return;
        }
        class_243 crown = local(at, 0.0, t.yaw(), 0, f.lz).method_1031(0, f.cy, 0);
        sound(level, crown, class_3417.field_28565, 0.8f, 1.1f);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0.0, 8);
        particle(level, block(t.leaf().method_26204().method_9564()), crown, f.cr, 0.8, f.cr, 0.05, 40);
    }

    static void land(class_3218 level, Fall f, class_243 at) {
        sound(level, at, class_3417.field_14607, 1f, 0.6f);
        sound(level, at, class_3417.field_14928, 0.6f, 1.1f);
        // 0.15 up the trunk and lz along the fall, with the trunk standing.
        class_243 p = local(at, 0.0, f.tree.yaw(), 0.15, f.lz);
        particle(level, class_2398.field_50252, p, 0.4, 0.05, 0.4, 0.0, 3);
        particle(level, block(f.tree.log()), p, 0.4, 0.1, 0.4, 0.0, 8);
    }

    static void creak(class_3218 level, class_243 at) {
        sound(level, at, class_3417.field_14664, 1f, 0.5f);
    }

    // The tipping point: the crack and a little log dust.
    static void crack(class_3218 level, Fall f, class_243 at) {
        sound(level, at, class_3417.field_15215, 0.9f, 0.55f);
        sound(level, at, class_3417.field_14742, 0.3f, 0.9f);
        particle(level, block(f.tree.log()), at.method_1031(0, 0.2, 0), 0.3, 0.1, 0.3, 0.0, 6);
    }

    static void whoosh(class_3218 level, class_243 at) {
        sound(level, at, class_3417.field_14706, 0.8f, 0.6f);
    }

    static void thud(class_3218 level, class_243 at, float v, float p) {
        sound(level, at, class_3417.field_14607, v, p);
        sound(level, at, class_3417.field_14928, v, p);
    }

    /**
     * Impact sounds plus the debris burst along the fallen trunk. Returns every other crown
     * point along it as world points, for the caller to use.
     */
    static List<class_243> impact(class_3218 level, Fall f, class_243 at, double pitch) {
        Tree t = f.tree;
        sound(level, at, class_3417.field_14928, 1.6f, 0.6f);
        sound(level, at, class_3417.field_15215, 1.2f, 0.5f);
        sound(level, at, class_3417.field_28565, 1.4f, 0.7f);
        sound(level, at, class_3417.field_28565, 1f, 1.1f);
        List<class_243> points = new ArrayList<>();
        // cw is in thousandths of a block; 1500 gives a spread of 1.5.
        double cw = t.cw() / 1000.0;
        int rs = t.spec().rs();
        int h = t.spec().h();
        // Crowns that are not leaves burst harder.
        class_2388 leaf = t.leaf() == null ? null
                : block(t.leaf().method_26204().method_9564());
        // Leafless trees keep 24, but with no leaf particle they never burst at all.
        int burst = t.leaf() != null && !Fx.leafy(t.leaf()) ? 36 : 24;
        class_2388 log = block(t.log());
        class_243 p = local(at, pitch, t.yaw(), 0.5, f.lz);
        // Walks h points one block apart along the trunk at this pitch, starting 0.5 up it. Points
        // below rs get log chips on even k; points from rs up get a crown burst.
        for (int k = 0; k < h; k++) {
            boolean even = k % 2 == 0;
            if (k >= rs && leaf != null) {
                particle(level, leaf, p.method_1031(0, 0.5, 0), cw, cw, cw, 0.09, burst);
                particle(level, class_2398.field_50252, p.method_1031(0, 0.5, 0), cw, cw, cw, 0.0, 3);
                // Only even crown points are returned. With rs 4 and h 10 that is k = 4, 6, 8,
                // three points. The list is empty without a crown or when rs is at least h.
                if (even) {
                    points.add(p.method_1031(0, 0.5, 0));
                }
            }
            particle(level, class_2398.field_46763, p.method_1031(0, -0.3, 0), 0.35, 0.05, 0.35, 0.02, 3);
            if (k < rs && even) {
                particle(level, log, p, 0.4, 0.3, 0.4, 0.0, 5);
            }
            // Each step is taken from the previous point, not from at.
            p = local(p, pitch, t.yaw(), 1.0, 0);
        }
        // A leaf flutter over the fallen crown.
        class_243 flutter = local(at, pitch, t.yaw(), f.cy, f.lz).method_1031(0, 0.6, 0);
        particle(level, f.leafParticle, flutter, f.cr, 0.4, f.cr, 0.0, 6);
        return points;
    }

    static void inhale(class_3218 level, class_243 at) {
        sound(level, at, class_3417.field_15148, 1f, 0.6f);
    }

    /**
     * The puff: the trunk vanishes in smoke along its length and at its middle and crown. The
     * smoke goes only to players without the client effects (see {@link #vanillaOnly}); the
     * leaf puff and log bits go to everyone.
     */
    static void poof(class_3218 level, Fall f, class_243 at, double pitch) {
        Tree t = f.tree;
        sound(level, at, class_3417.field_15065, 1.6f, 0.6f);
        sound(level, at, class_3417.field_15065, 1.2f, 1.1f);
        sound(level, at, class_3417.field_15133, 1.2f, 1f);
        sound(level, at, class_3417.field_14983, 1.2f, 0.6f);
        int h = t.spec().h();
        // Caps the stops near 24 for tall trees: h 30 gives step 1 and 30 stops; h 50 gives step 2
        // and 25 stops (k = 0, 2, …, 48).
        int step = Math.max(1, h / 24);
        double cw = t.cw() / 1000.0;
        class_243 p = local(at, pitch, t.yaw(), 0.5, f.lz);
        for (int k = 0; k < h; k += step) {
            vanillaOnly(level, class_2398.field_11203, p.method_1031(0, 0.5, 0),
                    cw * 0.5 + 0.1, 0.3, cw * 0.5 + 0.1, 0.02, 7);
            vanillaOnly(level, class_2398.field_11204, p.method_1031(0, 0.5, 0),
                    cw * 0.4, 0.25, cw * 0.4, 0.015, 4);
            vanillaOnly(level, class_2398.field_50252, p.method_1031(0, 0.5, 0),
                    cw * 0.4, 0.2, cw * 0.4, 0.0, 1);
            // Moves by step, not 1, so the stops stay spread over the whole trunk.
            p = local(p, pitch, t.yaw(), step, 0);
        }
        class_243 mid = local(at, pitch, t.yaw(), h / 2.0, f.lz).method_1031(0, 0.8, 0);
        vanillaOnly(level, class_2398.field_11203, mid, 0.35, 0.35, 0.35, 0.04, 14);
        class_243 crown = local(at, pitch, t.yaw(), f.cy, f.lz).method_1031(0, 0.6, 0);
        vanillaOnly(level, class_2398.field_11203, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.04, 14);
        vanillaOnly(level, class_2398.field_11204, crown, f.cr * 0.5, 0.35, f.cr * 0.5, 0.03, 8);
        // These two use particle, not vanillaOnly, so every player gets them.
        particle(level, f.leafParticle, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.05, 10);
        particle(level, block(t.log()), at.method_1031(0, 0.4, 0), 0.3, 0.2, 0.3, 0.06, 6);
    }

    /** Sends the particles only to players that {@link Viewers#local} does not claim. */
    static void vanillaOnly(class_3218 level, class_2394 p, class_243 at,
                            double dx, double dy, double dz, double speed, int count) {
        // Sent to each player separately, so claimed players can be skipped.
        for (class_3222 pl : level.method_18456()) {
            if (Viewers.local(pl)) {
                continue;
            }
            level.method_14166(pl, p, false, at.field_1352, at.field_1351, at.field_1350, count, dx, dy, dz, speed);
        }
    }

    static void bonk(class_3218 level, class_243 at) {
        sound(level, at, class_3417.field_14808, 1f, 0.7f);
        sound(level, at, class_3417.field_14562, 0.3f, 1.5f);
        particle(level, class_2398.field_11205, at, 0.25, 0.3, 0.25, 0.4, 6);
    }

    /** One ring's pop: log debris, a little smoke, and two pop sounds at pitch {@code pp}
     *  and a bit above. */
    static void ringPop(class_3218 level, Fall f, class_243 at, float pp) {
        particle(level, block(f.tree.log()), at, 0.35, 0.35, 0.35, 0.12, 22);
        particle(level, class_2398.field_50252, at, 0.25, 0.25, 0.25, 0.0, 2);
        popSound(level, at, f.pivot(), class_3417.field_15215, 0.7f, pp);
        popSound(level, at, f.pivot(), class_3417.field_15219, 0.6f, pp + 0.3f);
    }

    /**
     * Sends a pop to each player. A far player hears it along the line toward {@code at}, pulled
     * in to the stump's distance (at least {@link #POP_NEAR}); it is sent only if that spot lies
     * within 16 blocks of the player's eyes. All players share one seed.
     */
    private static void popSound(class_3218 level, class_243 at, class_243 stump,
                                 class_3414 sound, float volume, float pitch) {
        // One seed is drawn before the loop, so every player gets the same variant of the sound.
        long seed = level.method_8409().method_43055();
        for (class_3222 player : level.method_18456()) {
            class_243 ear = player.method_33571();
            class_243 to = at.method_1020(ear);
            double d = to.method_1033();
            double max = Math.max(POP_NEAR, ear.method_1022(stump));
            // Only a pop farther away than max is pulled in. Example: at is 40 blocks away and the
            // stump 10, so the pop is sent 10 blocks toward at and is heard. With the stump 20
            // away, the pop lands 20 blocks off and is dropped; a player with the stump at 16 or
            // more hears only pops within 16.
            class_243 p = d > max ? ear.method_1019(to.method_1021(max / d)) : at;
            if (ear.method_1025(p) < 16.0 * 16.0) {
                player.field_13987.method_14364(new class_2767(
                        class_7923.field_41172.method_47983(sound),
                        class_3419.field_15245, p.field_1352, p.field_1351, p.field_1350, volume, pitch, seed));
            }
        }
    }
}
