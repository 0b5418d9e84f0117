package io.github.evmefen.vanillatimber.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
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

/** Server-side sound and particle casting. */
final class Fx {
    /**
     * Floor for how close popSound pulls a sound toward a listener. With the stump 3 blocks from
     * the ear, a burst 20 blocks away is moved to 8 blocks, not 3.
     */
    private static final double POP_NEAR = 8.0;

    private Fx() {
    }

    /** Plays a block sound for everyone in range. */
    static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.BLOCKS, volume, pitch);
    }

    /** Broadcasts particles to all players in range. */
    static void particle(ServerLevel level, ParticleOptions p, Vec3 at, double dx, double dy, double dz, double speed, int count) {
        level.m_8767_(p, at.f_82479_, at.f_82480_, at.f_82481_, count, dx, dy, dz, speed);
    }

    static BlockParticleOption block(BlockState state) {
        return new BlockParticleOption(ParticleTypes.f_123794_, state);
    }

    /** Point offset from the origin in the frame given by pitch and yaw. */
    static Vec3 local(Vec3 from, double pitch, double yaw, double up, double forward) {
        // Shorthand for the frame with no sideways offset.
        return local(from, new Vec2((float) pitch, (float) yaw), 0, up, forward);
    }

    /** Point in the tree's orthonormal frame (forward = its axis), so lateral offsets work at any
     *  pitch. */
    static Vec3 local(Vec3 from, Vec2 rot, double left, double up, double forward) {
        // 0.017453292 is pi/180, turning degrees into radians (90 degrees gives about 1.5708). The
        // 90 degree yaw offset sets which way forward points at yaw 0.
        float yaw = (rot.f_82471_ + 90.0F) * 0.017453292F;
        // Pitch is negated so a positive pitch tilts forward downward.
        float pitch = -rot.f_82470_ * 0.017453292F;
        // Pitch plus 90 degrees in the same vertical plane gives an up axis perpendicular to
        // forward at any tilt. Both axes have unit length.
        float pitchUp = (-rot.f_82470_ + 90.0F) * 0.017453292F;
        Vec3 fwd = new Vec3(Mth.m_14089_(yaw) * Mth.m_14089_(pitch), Mth.m_14031_(pitch), Mth.m_14031_(yaw) * Mth.m_14089_(pitch));
        Vec3 upv = new Vec3(Mth.m_14089_(yaw) * Mth.m_14089_(pitchUp), Mth.m_14031_(pitchUp), Mth.m_14031_(yaw) * Mth.m_14089_(pitchUp));
        // Left is derived from forward and up instead of taken from yaw alone, so it stays
        // perpendicular to both once the tree is tilted.
        Vec3 lft = fwd.m_82537_(upv).m_82490_(-1.0);
        return new Vec3(
                from.f_82479_ + fwd.f_82479_ * forward + upv.f_82479_ * up + lft.f_82479_ * left,
                from.f_82480_ + fwd.f_82480_ * forward + upv.f_82480_ * up + lft.f_82480_ * left,
                from.f_82481_ + fwd.f_82481_ * forward + upv.f_82481_ * up + lft.f_82481_ * left);
    }

    /** The falling-leaves particle for a leaf block. Cherry and pale oak get their own particles, known
     *  foliage the tinted-leaves particle in its color, and non-foliage blocks a falling dust of the block. */
    static ParticleOptions leafParticle(BlockState leaf) {
        // A missing leaf uses the same default green as unlisted foliage.
        if (leaf == null) {
            return tinted(0.282f, 0.71f, 0.094f);
        }
        // Runs before the specific leaf checks, so any non-foliage block gets falling dust of its
        // block's default state, never its current state.
        if (!leafy(leaf)) {
            return new BlockParticleOption(ParticleTypes.f_123814_, leaf.m_60734_().m_49966_());
        }
        if (leaf.m_60713_(Blocks.f_271115_)) {
            return ParticleTypes.f_276452_;
        }
        if (leaf.is(Blocks.PALE_OAK_LEAVES)) {
            return ParticleTypes.PALE_OAK_LEAVES;
        }
        if (leaf.m_60713_(Blocks.f_50052_)) {
            return tinted(0.502f, 0.655f, 0.333f);
        }
        if (leaf.m_60713_(Blocks.f_50051_)) {
            return tinted(0.380f, 0.600f, 0.380f);
        }
        if (leaf.m_60713_(Blocks.f_220838_)) {
            return tinted(0.573f, 0.776f, 0.282f);
        }
        if (leaf.m_60713_(Blocks.f_152470_)) {
            return tinted(0.550f, 0.720f, 0.280f);
        }
        if (leaf.m_60713_(Blocks.f_152471_)) {
            return tinted(0.600f, 0.680f, 0.360f);
        }
        return tinted(0.282f, 0.71f, 0.094f);
    }

    /** Real foliage: tagged as leaves or a leaves block. */
    static boolean leafy(BlockState leaf) {
        return leaf.m_204336_(BlockTags.f_13035_) || leaf.m_60734_() instanceof LeavesBlock;
    }

    private static ParticleOptions tinted(float r, float g, float b) {
        return ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, r, g, b);
    }

    /** One chop hit: the thunk at the cut and a rustle of the crown. */
    static void chop(ServerLevel level, Fall f, Vec3 at) {
        Tree t = f.tree;
        sound(level, at, SoundEvents.f_12630_, 1.0f, 0.6f);
        // Hanging trees puff below the cut and others above it.
        particle(level, ParticleTypes.f_123759_, at.m_82520_(0, t.hang() ? -0.5 : 0.5, 0), 0.25, 0.2, 0.25, 0, 1);
        // Leafless trees get only the trunk effects.
        if (t.leaf() == null) {
            return;
        }
        // Uses pitch 0 because the tree is still upright here. The crown is f.lz forward and f.cy
        // above the cut.
        Vec3 crown = local(at, 0, t.yaw(), 0, f.lz).m_82520_(0, f.cy, 0);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0, 4);
        sound(level, at.m_82520_(0, 3, 0), SoundEvents.f_144073_, 0.7f, 1.2f); // leaves rustle
        particle(level, block(t.leaf().m_60734_().m_49966_()), crown, f.cr, 0.8, f.cr, 0.05, 20);
    }

    /** The chop sequence collapsed to one moment for the whole tree. */
    static void instant(ServerLevel level, Fall f, Vec3 at) {
        particle(level, ParticleTypes.f_123759_, at.m_82520_(0, 1, 0), 0.5, 0.6, 0.5, 0, 3);
        sound(level, at, SoundEvents.f_12630_, 1.0f, 0.6f);
        Tree t = f.tree;
        if (t.leaf() == null) {
            return;
        }
        Vec3 crown = local(at, 0, t.yaw(), 0, f.lz).m_82520_(0, f.cy, 0);
        sound(level, crown, SoundEvents.f_144073_, 0.8f, 1.1f);
        particle(level, f.leafParticle, crown, f.cr, 0.8, f.cr, 0, 8);
        particle(level, block(t.leaf().m_60734_().m_49966_()), crown, f.cr, 0.8, f.cr, 0.05, 40);
    }

    /** Landing thud with dust and wood chips at the given point. */
    static void land(ServerLevel level, Fall f, Vec3 at) {
        sound(level, at, SoundEvents.f_12633_, 1.0f, 0.6f);
        sound(level, at, SoundEvents.f_11908_, 0.6f, 1.1f);
        Vec3 p = local(at, 0, f.tree.yaw(), 0.15, f.lz);
        particle(level, ParticleTypes.f_123759_, p, 0.4, 0.05, 0.4, 0, 3);
        particle(level, block(f.tree.log()), p, 0.4, 0.1, 0.4, 0, 8);
    }

    static void creak(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.f_12627_, 1.0f, 0.5f);
    }

    static void crack(ServerLevel level, Fall f, Vec3 at) {
        sound(level, at, SoundEvents.f_12630_, 0.9f, 0.55f);
        sound(level, at, SoundEvents.f_12601_, 0.3f, 0.9f);
        particle(level, block(f.tree.log()), at.m_82520_(0, 0.2, 0), 0.3, 0.1, 0.3, 0, 6);
    }

    static void whoosh(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.f_12317_, 0.8f, 0.6f);
    }

    static void thud(ServerLevel level, Vec3 at, float v, float p) {
        sound(level, at, SoundEvents.f_12633_, v, p);
        sound(level, at, SoundEvents.f_11908_, v, p);
    }

    /** The ground hit: crash sounds, dust along the trunk, leaves bursting from the crown.
     *  Returns every other crown point along the fallen tree. */
    static List<Vec3> impact(ServerLevel level, Fall f, Vec3 at, double pitch) {
        Tree t = f.tree;
        sound(level, at, SoundEvents.f_11908_, 1.6f, 0.6f);
        sound(level, at, SoundEvents.f_12630_, 1.2f, 0.5f);
        sound(level, at, SoundEvents.f_144073_, 1.4f, 0.7f);
        sound(level, at, SoundEvents.f_144073_, 1.0f, 1.1f);
        List<Vec3> points = new ArrayList<>();
        // cw is stored in thousandths, so 1500 gives a spread of 1.5.
        double cw = t.cw() / 1000.0;
        int rs = t.spec().rs(), h = t.spec().h();
        BlockParticleOption leaf = t.leaf() == null ? null : block(t.leaf().m_60734_().m_49966_());
        // Non-foliage leaf blocks get 36 particles per crown step instead of 24.
        int burst = t.leaf() != null && !leafy(t.leaf()) ? 36 : 24; // non-foliage leaves: a bigger burst
        BlockParticleOption log = block(t.log());
        Vec3 p = local(at, pitch, t.yaw(), 0.5, f.lz);
        // Walks the fallen tree one block per step. Steps below rs are trunk and the rest are
        // crown.
        for (int k = 0; k < h; k++) {
            boolean even = k % 2 == 0, crown = k >= rs && leaf != null;
            if (crown) {
                particle(level, leaf, p.m_82520_(0, 0.5, 0), cw, cw, cw, 0.09, burst);
                particle(level, ParticleTypes.f_123759_, p.m_82520_(0, 0.5, 0), cw, cw, cw, 0, 3);
                // Only even steps are returned. With rs 4 and h 9, steps 4, 6 and 8 give three
                // points. The list is empty when there is no leaf or rs is at least h.
                if (even) {
                    points.add(p.m_82520_(0, 0.5, 0));
                }
            }
            // Dust along the ground at every stride.
            particle(level, ParticleTypes.f_123759_, p.m_82520_(0, -0.3, 0), 0.35, 0.05, 0.35, 0.02, 3);
            if (k < rs && even) {
                particle(level, log, p, 0.4, 0.3, 0.4, 0, 5);
            }
            // Advances one block along the tree's own axis, which lies along the ground after the
            // fall.
            p = local(p, pitch, t.yaw(), 1.0, 0);
        }
        // One leaf flutter at the crown.
        Vec3 flutter = local(at, pitch, t.yaw(), f.cy, f.lz).m_82520_(0, 0.6, 0);
        particle(level, f.leafParticle, flutter, f.cr, 0.4, f.cr, 0, 6);
        return points;
    }

    static void inhale(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.f_12470_, 1.0f, 0.6f);
    }

    /** The tree vanishing: smoke up the trunk, a burst at the middle, a cloud at the crown, and
     *  wood chips at the base. */
    static void poof(ServerLevel level, Fall f, Vec3 at, double pitch) {
        Tree t = f.tree;
        sound(level, at, SoundEvents.f_11773_, 1.6f, 0.6f);
        sound(level, at, SoundEvents.f_11773_, 1.2f, 1.1f);
        sound(level, at, SoundEvents.f_12290_, 1.2f, 1.0f);
        sound(level, at, SoundEvents.f_12639_, 1.2f, 0.6f);
        int h = t.spec().h();
        // Caps the walk at about 24 samples. With h 50 the step is 2, giving 25 samples. Trees
        // under 24 blocks use every block.
        int step = Math.max(1, h / 24);
        double cw = t.cw() / 1000.0;
        Vec3 p = local(at, pitch, t.yaw(), 0.5, f.lz);
        for (int k = 0; k < h; k += step) {
            // Players for whom Viewers.local is true get none of the smoke. The leaf and chip
            // bursts below still go to everyone.
            vanillaOnly(level, ParticleTypes.f_123759_, p.m_82520_(0, 0.5, 0), cw * 0.5 + 0.1, 0.3, cw * 0.5 + 0.1, 0.02, 7);
            vanillaOnly(level, ParticleTypes.f_123796_, p.m_82520_(0, 0.5, 0), cw * 0.4, 0.25, cw * 0.4, 0.015, 4);
            vanillaOnly(level, ParticleTypes.f_123759_, p.m_82520_(0, 0.5, 0), cw * 0.4, 0.2, cw * 0.4, 0, 1);
            p = local(p, pitch, t.yaw(), step, 0);
        }
        Vec3 mid = local(at, pitch, t.yaw(), h / 2.0, f.lz).m_82520_(0, 0.8, 0);
        vanillaOnly(level, ParticleTypes.f_123759_, mid, 0.35, 0.35, 0.35, 0.04, 14);
        Vec3 crown = local(at, pitch, t.yaw(), f.cy, f.lz).m_82520_(0, 0.6, 0);
        vanillaOnly(level, ParticleTypes.f_123759_, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.04, 14);
        vanillaOnly(level, ParticleTypes.f_123796_, crown, f.cr * 0.5, 0.35, f.cr * 0.5, 0.03, 8);
        particle(level, f.leafParticle, crown, f.cr * 0.6, 0.4, f.cr * 0.6, 0.05, 10);
        particle(level, block(t.log()), at.m_82520_(0, 0.4, 0), 0.3, 0.2, 0.3, 0.06, 6);
    }

    /** Sends the particles only to players who are not local viewers. */
    static void vanillaOnly(ServerLevel level, ParticleOptions p, Vec3 at, double dx, double dy, double dz, double speed, int count) {
        for (ServerPlayer pl : level.m_6907_()) {
            if (Viewers.local(pl)) {
                continue;
            }
            level.m_8624_(pl, p, false, at.f_82479_, at.f_82480_, at.f_82481_, count, dx, dy, dz, speed);
        }
    }

    /** A wooden bonk and a soft impact burst. */
    static void bonk(ServerLevel level, Vec3 at) {
        sound(level, at, SoundEvents.f_12634_, 1.0f, 0.7f);
        sound(level, at, SoundEvents.f_12599_, 0.3f, 1.5f);
        particle(level, ParticleTypes.f_123797_, at, 0.25, 0.3, 0.25, 0.4, 6);
    }

    /** A burst of wood chips and dust, with its sounds placed relative to the stump. */
    static void ringPop(ServerLevel level, Fall f, Vec3 at, float pp) {
        particle(level, block(f.tree.log()), at, 0.35, 0.35, 0.35, 0.12, 22);
        particle(level, ParticleTypes.f_123759_, at, 0.25, 0.25, 0.25, 0, 2);
        popSound(level, at, f.pivot(), SoundEvents.f_12630_, 0.7f, pp);
        popSound(level, at, f.pivot(), SoundEvents.f_11752_, 0.6f, pp + 0.3f);
    }

    /** Sends the sound to each player, pulled toward the ear so it is no farther away than the
     *  stump (at least POP_NEAR blocks); only sent when that point is within 16 blocks. Same seed
     *  for every listener so each hears the identical sound. */
    private static void popSound(ServerLevel level, Vec3 at, Vec3 stump, SoundEvent sound, float volume, float pitch) {
        // Drawn once so every listener's packet carries the same seed.
        long seed = level.m_213780_().m_188505_();
        for (ServerPlayer player : level.m_6907_()) {
            Vec3 ear = player.m_146892_();
            Vec3 to = at.m_82546_(ear);
            double d = to.m_82553_();
            double max = Math.max(POP_NEAR, ear.m_82554_(stump));
            // Only sounds farther than max are moved, along the ear-to-burst line. A burst 30
            // blocks away with the stump 20 away is placed 20 blocks out in the same direction.
            Vec3 p = d > max ? ear.m_82549_(to.m_82490_(max / d)) : at;
            // 256 is 16 squared, because the comparison uses squared distance.
            if (ear.m_82557_(p) < 256.0) {
                player.f_8906_.m_9829_(new ClientboundSoundPacket(
                        BuiltInRegistries.f_256894_.m_263177_(sound), SoundSource.BLOCKS,
                        p.f_82479_, p.f_82480_, p.f_82481_, volume, pitch, seed));
            }
        }
    }
}
