package io.github.evmefen.harvestsweep.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.evmefen.harvestsweep.client.ClientConfig;
import io.github.evmefen.harvestsweep.harvest.CropKind;
import io.github.evmefen.harvestsweep.net.SweepPayload;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * The cut stalks the client shows. Each stands where it was cut until its tick, then falls aside ("cut") or pops
 * up and bursts ("pop") while the level already shows what is left; a predicted one is put back unless the server
 * confirms it. All times are client ticks, counted here.
 */
public final class Stalks {
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE;

    /** One cut block: a crop, or one segment of a tall plant's column. */
    private static final class Stalk {
        final BlockPos pos;
        final BlockState old, replant;
        final int start, segment;
        final boolean tall, predicted;
        /** The way it falls: mostly across the band, as the swing goes, and a little ahead. */
        final float fallX, fallZ;
        /** Shared by a column's segments, so they fall as one. */
        final float speed, spin, lane;
        boolean cut, confirmed;

        Stalk(BlockPos pos, BlockState old, BlockState replant, int dir, boolean fromRight, int segment, int above, int start,
              boolean predicted) {
            this.pos = pos;
            this.old = old;
            this.replant = replant;
            this.segment = segment;
            this.start = start;
            this.predicted = predicted;
            tall = CropKind.isTall(old);
            double yaw = Math.toRadians(dir * 90);
            float aheadX = (float) -Math.sin(yaw), aheadZ = (float) Math.cos(yaw), side = fromRight ? 1 : -1;
            // Across is the player's left for a swing from the right: minus the right (-aheadZ, aheadX)
            fallX = 0.93f * side * aheadZ + 0.37f * aheadX;
            fallZ = -0.93f * side * aheadX + 0.37f * aheadZ;
            Random r = new Random(pos.getX() * 341873128712L + pos.getZ() * 132897987541L);
            speed = (0.75f + r.nextFloat() * 0.5f) / (float) Math.sqrt(segment + above + 1);
            spin = (float) Math.toRadians((r.nextFloat() - 0.5f) * 40);
            lane = r.nextFloat();
        }
    }

    private static final Map<BlockPos, Stalk> LIVE = new LinkedHashMap<>();
    private static final float[] POSE = new float[4];
    private static int ticks;
    /** The level the stalks stand in. */
    private static ClientLevel level;
    /** The partial tick of the last level frame, which the shadow pass before the next one draws at. */
    private static float partial;

    private Stalks() {}

    /** The animation is on: its style is not "off". */
    public static boolean enabled() {
        return !"off".equals(ClientConfig.get().stalks);
    }

    public static int ticks() {
        return ticks;
    }

    /** A stalk is shown, or waits to be, at the position. */
    public static boolean holds(BlockPos pos) {
        return LIVE.containsKey(pos);
    }

    /** The client's level; a new one starts with no stalks. */
    private static ClientLevel level() {
        ClientLevel now = Minecraft.getInstance().level;
        if (now != level) {
            LIVE.clear();
            level = now;
        }
        return level;
    }

    /** Shows the predicted cut of a block now and puts what the cut leaves in its place; false when the animation
     *  is off or the position is taken. */
    public static boolean startPredicted(ClientLevel level, BlockPos pos, BlockState old, BlockState replant, int dir,
                                         boolean fromRight, int segment, int above) {
        if (!enabled() || level() != level || holds(pos)) return false;
        Stalk s = new Stalk(pos, old, replant, dir, fromRight, segment, above, ticks, true);
        s.cut = true;
        LIVE.put(pos, s);
        level.setBlock(pos, replant, FLAGS);
        return true;
    }

    public static void confirm(BlockPos pos) {
        Stalk s = LIVE.get(pos);
        if (s != null) s.confirmed = true;
    }

    /** Takes back a predicted cut: the block is put back as it stood, unless the server has changed it since. */
    public static void revert(BlockPos pos) {
        Stalk s = LIVE.get(pos);
        if (s == null || !s.predicted) return;
        LIVE.remove(pos);
        if (level().getBlockState(pos) == s.replant) level().setBlock(pos, s.old, FLAGS);
    }

    public static void registerAll(SweepPayload p) {
        for (SweepPayload.Cell c : p.cells()) register(p, c);
    }

    /** Shows a cell the server cuts: its column as it stands now, cut at the cell's tick of the sweep. */
    public static void register(SweepPayload p, SweepPayload.Cell c) {
        BlockPos cell = p.pos(c);
        ClientLevel level = level();
        if (!enabled() || level == null || !CropKind.supported(level.getBlockState(cell))) return;
        List<BlockPos> column = CropKind.column(level, cell);
        for (int n = 0; n < column.size(); n++) {
            BlockPos pos = column.get(n);
            BlockState old = level.getBlockState(pos);
            if (!holds(pos)) LIVE.put(pos, new Stalk(pos, old, CropKind.replant(old), p.dir(), p.fromRight(), n,
                    column.size() - 1 - n, ticks + c.delay(), false));
        }
    }

    /** A client tick: stalks whose tick came are cut, finished ones go (predicted ones once confirmed). */
    public static void tick(Minecraft mc) {
        ClientLevel level = level();
        ticks++;
        float length = "pop".equals(ClientConfig.get().stalks) ? Curves.POP_END : Curves.CUT_END;
        for (Iterator<Stalk> it = LIVE.values().iterator(); it.hasNext(); ) {
            Stalk s = it.next();
            if (!s.cut && ticks >= s.start) {
                s.cut = true;
                if (level != null) level.setBlock(s.pos, s.replant, FLAGS);
            }
            if (ticks - s.start >= length && (!s.predicted || s.confirmed)) it.remove();
        }
    }

    /** Draws the stalks into a level frame seen from the camera. */
    public static void render(PoseStack ps, Vec3 camera, float partialTick, CropDraw draw) {
        partial = partialTick;
        draw(ps, camera, draw);
    }

    /** Draws the stalks into the shader pack's shadow map, seen from its camera. */
    public static void submitShadow(PoseStack ps, Vec3 camera, CropDraw draw) {
        draw(ps, camera, draw);
    }

    private static void draw(PoseStack ps, Vec3 cam, CropDraw draw) {
        ClientLevel level = level();
        if (level == null) return;
        boolean pop = "pop".equals(ClientConfig.get().stalks);
        for (Stalk s : LIVE.values()) {
            float t = ticks + partial - s.start;
            if (t < 0 || t >= (pop ? Curves.POP_END : Curves.CUT_END)) continue;
            ps.pushPose();
            ps.translate((float) (s.pos.getX() - cam.x + 0.5), (float) (s.pos.getY() - cam.y), (float) (s.pos.getZ() - cam.z + 0.5));
            if (pop) {
                Curves.pop(t, s.lane, POSE);
                ps.translate(0, POSE[1], 0);
                ps.mulPose(Axis.YP.rotation(s.spin * Curves.smooth((t - 1.2f) / 3.4f)));
                ps.scale(POSE[0], POSE[0], POSE[0]);
            } else {
                Curves.cut(t, s.speed, POSE);
                // It turns about its cut: a crop's above the stub it leaves, a tall plant's on the block left standing
                float cutY = s.tall ? -s.segment : 0.16f;
                ps.translate(s.fallX * POSE[1], cutY + POSE[2], s.fallZ * POSE[1]);
                ps.mulPose(new Quaternionf().rotationAxis(POSE[0], s.fallZ, 0, -s.fallX));
                ps.mulPose(Axis.YP.rotation(s.spin));
                ps.scale(POSE[3], POSE[3] * (s.tall ? 1 : 0.84f), POSE[3]);
                ps.translate(0, s.tall ? s.segment : 0, 0);
            }
            ps.translate(-0.5f, 0, -0.5f);
            draw.crop(level, s.old, s.pos, ps, CropDraw.light(level, s.pos));
            ps.popPose();
        }
        draw.flush();
    }
}
