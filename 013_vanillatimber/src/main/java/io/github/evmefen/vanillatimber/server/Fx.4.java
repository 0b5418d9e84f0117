package io.github.evmefen.vanillatimber.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

final class Fx {
    /**
     * Lower bound of the distance that popSound clamps a source to, in blocks. It applies even
     * when the listener stands closer than this to the stump.
     */
    private static final double POP_NEAR = 8.0;

    private Fx() {}

    static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // A null excluded player means no nearby listener is skipped, the cutter included.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.BLOCKS, volume, pitch);
    }

    static void particle(ServerLevel level, ParticleOptions p, Vec3 at, double dx, double dy, double dz, double speed, int count) {
        level.sendParticles(p, at.x, at.y, at.z, count, dx, dy, dz, speed);
    }

    static BlockParticleOption block(BlockState state) {
        return new BlockParticleOption(ParticleTypes.BLOCK, state);
    }

    static Vec3 local(Vec3 from, double pitch, double yaw, double up, double forward) {
        return local(from, new Vec2((float) pitch, (float) yaw), 0.0, up, forward);
    }

    /**
     * The axes follow the local-coordinate convention: yaw 0 faces +Z, and a positive pitch looks
     * down. At rot (0, 0), fwd is (0,0,1), up is (0,1,0) and left is (1,0,0). At pitch 90 the "up"
     * axis lies flat along the yaw direction, so callers pass the fall pitch to step along a lying
     * trunk.
     */
    static Vec3 local(Vec3 from, Vec2 rot, double left, double up, double forward) {
        float yaw = (rot.y + 90f) * Mth.DEG_TO_RAD;
        float pitch = -rot.x * Mth.DEG_TO_RAD;
        // Adding 90 degrees to the pitch keeps upv perpendicular to fwd in the same vertical
        // plane.
        float pitchUp = (-rot.x + 90f) * Mth.DEG_TO_RAD;
        Vec3 fwd = new Vec3(Mth.cos(yaw) * Mth.cos(pitch), Mth.sin(pitch), Mth.sin(yaw) * Mth.cos(pitch));
        Vec3 upv = new Vec3(Mth.cos(yaw) * Mth.cos(pitchUp), Mth.sin(pitchUp), Mth.sin(yaw) * Mth.cos(pitchUp));
        // The cross product fwd x upv points right, so it is negated to give left.
        Vec3 lft = fwd.cross(upv).scale(-1.0);
        return new Vec3(
            from.x + fwd.x * forward + upv.x * up + lft.x * left,
            from.y + fwd.y * forward + upv.y * up + lft.y * left,
            from.z + fwd.z * forward + upv.z * up + lft.z * left);
    }

    /**
     * A null leaf gets the default tint. A crown block that is not leafy falls back to dust of its
     * own default state. Tints are RGB in the 0..1 range at scale 1.
     */
    static ParticleOptions leafParticle(BlockState leaf) {
        if (leaf == null) return tinted(0.282f, 0.71f, 0.094f);
        if (!leafy(leaf)) return new BlockParticleOption(ParticleTypes.FALLING_DUST, leaf.getBlock().defaultBlockState());
        if (leaf.is(Blocks.CHERRY_LEAVES)) return ParticleTypes.CHERRY_LEAVES;
        if (leaf.is(Blocks.BIRCH_LEAVES)) return tinted(0.502f, 0.655f, 0.333f);
        if (leaf.is(Blocks.SPRUCE_LEAVES)) return tinted(0.380f, 0.600f, 0.380f);
        if (leaf.is(Blocks.MANGROVE_LEAVES)) return tinted(0.573f, 0.776f, 0.282f);
        if (leaf.is(Blocks.AZALEA_LEAVES)) return tinted(0.550f, 0.720f, 0.280f);
        if (leaf.is(Blocks.FLOWERING_AZALEA_LEAVES)) return tinted(0.600f, 0.680f, 0.360f);
        return tinted(0.282f, 0.71f, 0.094f);
    }

    static boolean leafy(BlockState leaf) {
        // Either test is enough, so a leaf block in the tag or a LeavesBlock subclass outside it
        // both count.
        return leaf.is(BlockTags.LEAVES) || leaf.getBlock() instanceof LeavesBlock;
    }

    private static ParticleOptions tinted(float r, float g, float b) {
        return new DustParticleOptions(new Vector3f(r, g, b), 1.0f);
    }

    static void chop(ServerLevel level, Fall f, Vec3 at) {
        Tree t = f.tree;
        sound(level, at, SoundEvents.WOOD_BREAK, 1.0f, 0.6f);
        // For hanging trees the gust goes below the cut, otherwise above it.
        particle(level, ParticleTypes.SMALL_GUST, at.add(0, t.hang() ? -0.5 : 0.5, 0), 0.25, 0.2, 0.25, 0, 1);
        if (t.leaf() == null) return;
        // Pitch 0 leaves "up" vertical, so this is lz ahead along the yaw and then cy straight up.
        Vec3 crown = local(at, 0.0, t.yaw(), 0.0, f.lz).add(0.0, f.cy, 0.0);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0.0, 4);
        sound(level, at.add(0, 3, 0), SoundEvents.AZALEA_LEAVES_BREAK, 0.7f, 1.2f);
        particle(level, block(t.leaf().getBlock().defaultBlockState()), crown, f.cr, 0.8, f.cr, 0.05, 20);
    }

    static void instant(ServerLevel level, Fall f, Vec3 at) {
        particle(level, ParticleTypes.SMALL_GUST, at.add(0.0, 1.0, 0.0), 0.5, 0.6, 0.5, 0.0, 3);
        sound(level, at, SoundEvents.WOOD_BREAK, 1.0f, 0.6f);
        Tree t = f.tree;
        if (t.leaf() == null) return;
        Vec3 crown = local(at, 0.0, t.yaw(), 0.0, f.lz).add(0.0, f.cy, 0.0);
        sound(level, crown, SoundEvents.AZALEA_LEAVES_BREAK, 0.8f, 1.1f);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0.0, 8);
        particle(level, block(t.leaf().getBlock().defaultBlockState()), crown, f.cr, 0.8, f.cr, 0.05, 40);
    }

    static void land(ServerLevel level, Fall f, Vec3 at) {
        sound(level, at, SoundEvents.WOOD_FALL, 1.0f, 0.6f);
        sound(level, at, SoundEvents.GENERIC_BIG_FALL, 0.6f, 1.1f);
        Vec3 p = local(at, 0.0, f.tree.yaw(), 0.15, f.lz);
        particle(level, ParticleTypes.SMALL_GUST, p, 0.4, 0.05, 0.4, 0.0, 3);
        particle(level, block(f.tree.log()), p, 0.4, 0.1, 0.4, 0.0, 8);
    }

    static void creak(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.WOODEN_DOOR_OPEN, 1.0f, 0.5f);
    }

    static void crack(ServerLevel level, Fall f, Vec3 at) {
        sound(level, at, SoundEvents.WOOD_BREAK, 0.9f, 0.55f);
        sound(level, at, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 0.3f, 0.9f);
        particle(level, block(f.tree.log()), at.add(0.0, 0.2, 0.0), 0.3, 0.1, 0.3, 0.0, 6);
    }

    static void whoosh(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.PLAYER_ATTACK_SWEEP, 0.8f, 0.6f);
    }

    static void thud(ServerLevel level, Vec3 at, float v, float p) {
        sound(level, at, SoundEvents.WOOD_FALL, v, p);
        sound(level, at, SoundEvents.GENERIC_BIG_FALL, v, p);
    }

    /**
     * Walks the h blocks of the fallen axis, one block per step. Blocks below rs are trunk, the
     * rest are crown. Returns a point at every second crown block, so the list is empty without a
     * leaf or when rs >= h.
     */
    static List<Vec3> impact(ServerLevel level, Fall f, Vec3 at, double pitch) {
        Tree t = f.tree;
        sound(level, at, SoundEvents.GENERIC_BIG_FALL, 1.6f, 0.6f);
        sound(level, at, SoundEvents.WOOD_BREAK, 1.2f, 0.5f);
        sound(level, at, SoundEvents.AZALEA_LEAVES_BREAK, 1.4f, 0.7f);
        sound(level, at, SoundEvents.AZALEA_LEAVES_BREAK, 1.0f, 1.1f);
        List<Vec3> points = new ArrayList<>();
        // cw and hw are stored in thousandths of a block.
        double cw = t.cw() / 1000.0;
        int rs = t.spec().rs();
        int h = t.spec().h();
        BlockParticleOption leaf = t.leaf() == null ? null : block(t.leaf().getBlock().defaultBlockState());
        // Crowns that are not leafy get a larger burst.
        int burst = t.leaf() != null && !leafy(t.leaf()) ? 36 : 24;
        BlockParticleOption log = block(t.log());
        Vec3 p = local(at, pitch, t.yaw(), 0.5, f.lz);
        for (int k = 0; k < h; k++) {
            boolean even = k % 2 == 0;
            if (k >= rs && leaf != null) {
                particle(level, leaf, p.add(0.0, 0.5, 0.0), cw, cw, cw, 0.09, burst);
                particle(level, ParticleTypes.SMALL_GUST, p.add(0.0, 0.5, 0.0), cw, cw, cw, 0.0, 3);
                if (even) points.add(p.add(0.0, 0.5, 0.0));
            }
            particle(level, ParticleTypes.DUST_PLUME, p.add(0.0, -0.3, 0.0), 0.35, 0.05, 0.35, 0.02, 3);
            if (k < rs && even) particle(level, log, p, 0.4, 0.3, 0.4, 0.0, 5);
            p = local(p, pitch, t.yaw(), 1.0, 0.0);
        }
        Vec3 flutter = local(at, pitch, t.yaw(), f.cy, f.lz).add(0, 0.6, 0);
        particle(level, f.leafParticle, flutter, f.cr, 0.4, f.cr, 0.0, 6);
        return points;
    }

    static void inhale(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.SLIME_SQUISH_SMALL, 1.0f, 0.6f);
    }

    static void poof(ServerLevel level, Fall f, Vec3 at, double pitch) {
        Tree t = f.tree;
        sound(level, at, SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, 1.6f, 0.6f);
        sound(level, at, SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, 1.2f, 1.1f);
        sound(level, at, SoundEvents.PUFFER_FISH_BLOW_OUT, 1.2f, 1.0f);
        sound(level, at, SoundEvents.WOOL_BREAK, 1.2f, 0.6f);
        int h = t.spec().h();
        // This bounds the loop to roughly 24 or 25 steps for tall trees, e.g. h = 100 gives step 4
        // and 25 iterations. Below h = 48 the step stays 1, so up to 47 iterations.
        int step = Math.max(1, h / 24);
        double cw = t.cw() / 1000.0;
        Vec3 p = local(at, pitch, t.yaw(), 0.5, f.lz);
        for (int k = 0; k < h; k += step) {
            // Poof, cloud and gust skip local viewers. The leaf and log particles below go to
            // every player.
            vanillaOnly(level, ParticleTypes.POOF, p.add(0.0, 0.5, 0.0), cw * 0.5 + 0.1, 0.3, cw * 0.5 + 0.1, 0.02, 7);
            vanillaOnly(level, ParticleTypes.CLOUD, p.add(0.0, 0.5, 0.0), cw * 0.4, 0.25, cw * 0.4, 0.015, 4);
            vanillaOnly(level, ParticleTypes.SMALL_GUST, p.add(0.0, 0.5, 0.0), cw * 0.4, 0.2, cw * 0.4, 0.0, 1);
            p = local(p, pitch, t.yaw(), step, 0.0);
        }
        Vec3 mid = local(at, pitch, t.yaw(), h / 2.0, f.lz).add(0.0, 0.8, 0.0);
        vanillaOnly(level, ParticleTypes.POOF, mid, 0.35, 0.35, 0.35, 0.04, 14);
        Vec3 crown = local(at, pitch, t.yaw(), f.cy, f.lz).add(0.0, 0.6, 0.0);
        vanillaOnly(level, ParticleTypes.POOF, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.04, 14);
        vanillaOnly(level, ParticleTypes.CLOUD, crown, f.cr * 0.5, 0.35, f.cr * 0.5, 0.03, 8);
        particle(level, f.leafParticle, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.05, 10);
        particle(level, block(t.log()), at.add(0.0, 0.4, 0.0), 0.3, 0.2, 0.3, 0.06, 6);
    }

    // Sends particles only to players that Viewers.local does not match.
    static void vanillaOnly(ServerLevel level, ParticleOptions p, Vec3 at, double dx, double dy, double dz, double speed, int count) {
        for (ServerPlayer pl : level.players()) {
            if (Viewers.local(pl)) continue;
            level.sendParticles(pl, p, false, at.x, at.y, at.z, count, dx, dy, dz, speed);
        }
    }

    static void bonk(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.WOOD_HIT, 1.0f, 0.7f);
        sound(level, at, SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.3f, 1.5f);
        particle(level, ParticleTypes.CRIT, at, 0.25, 0.3, 0.25, 0.4, 6);
    }

    static void ringPop(ServerLevel level, Fall f, Vec3 at, float pp) {
        particle(level, block(f.tree.log()), at, 0.35, 0.35, 0.35, 0.12, 22);
        particle(level, ParticleTypes.SMALL_GUST, at, 0.25, 0.25, 0.25, 0.0, 2);
        popSound(level, at, f.pivot(), SoundEvents.WOOD_BREAK, 0.7f, pp);
        // The second sound is pitched 0.3 higher than the first.
        popSound(level, at, f.pivot(), SoundEvents.CHICKEN_EGG, 0.6f, pp + 0.3f);
    }

    // Per player, pulls the sound source towards the ear so it is never farther than the stump (or POP_NEAR).
    private static void popSound(ServerLevel level, Vec3 at, Vec3 stump, SoundEvent sound, float volume, float pitch) {
        // A single seed is shared so every player hears the same sound variant.
        long seed = level.getRandom().nextLong();
        for (ServerPlayer player : level.players()) {
            Vec3 ear = player.getEyePosition();
            Vec3 to = at.subtract(ear);
            double d = to.length();
            double max = Math.max(POP_NEAR, ear.distanceTo(stump));
            // Example: the sound is 30 blocks away and the stump 10 away, so the source is moved
            // 10 blocks toward the sound along the line of sight.
            Vec3 p = d > max ? ear.add(to.scale(max / d)) : at;
            // The packet goes out only when the placed source is within 16 blocks (256 is 16
            // squared). Players farther than that from both the stump and POP_NEAR hear nothing.
            if (ear.distanceToSqr(p) < 256.0) {
                player.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                    SoundSource.BLOCKS, p.x, p.y, p.z, volume, pitch, seed));
            }
        }
    }
}
