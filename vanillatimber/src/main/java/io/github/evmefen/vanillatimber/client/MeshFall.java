/*
 * Draws one falling tree on the client from quads baked once in the constructor, grouped by height
 * ring, landing ring, leaf flag and render layer so that one matrix per group poses it each frame.
 * The constructor unpacks the TreeFall message into per-block arrays of layout-frame centres,
 * rings, light and states. frame() fixes the build clock, tick() eases each block's light toward
 * its posed cell, and submit() samples a DrawnPose, refreshes the shared normals and shades, and
 * hands each visible Group to the RenderPass, whose render() writes the vertices. The first frame
 * with a lie weight above zero runs bakeLie() once, so render() can blend landing blocks toward
 * their resting form. With Looks on, non-landing cells still standing in the level are held and
 * then drawn through Looks rather than by the groups, and near the timeline's end the fall puffs
 * clouds once, releases held cells and marks itself dead.
 */
package io.github.evmefen.vanillatimber.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.client.compat.IrisCompat;
import io.github.evmefen.vanillatimber.core.DrawnPose;
import io.github.evmefen.vanillatimber.core.Layout;
import io.github.evmefen.vanillatimber.core.Rig;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Displays;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One falling tree drawn from baked quads. Blocks bake to quads once and are grouped by
 * (height ring, landing ring, leaf, render layer); each group is posed by one matrix per frame.
 */
final class MeshFall {

    /**
     * Indexed by Direction ordinal, which is the same index used by normals, shade, lieShade,
     * lieNormal and each quad's dir byte.
     */
    static final Direction[] DIRS = Direction.values();
    /** Brightness lift for leaf quads reaching outside their block: under a shader pack, under Sodium. */
    private static final float LOOSE_LIFT_PACK = 1.7f;
    /**
     * render multiplies the face shade by one of these for quads flagged loose; other quads use 1.
     */
    private static final float LOOSE_LIFT_SODIUM = 1.45f;

    /**
     * Kept for its cells, palette, origin and bin, which later passes read again.
     */
    final TreeFall msg;
    /**
     * Built from the message's spec, log rings, landed and poof values; every pose, landing time
     * and end check reads it.
     */
    final Timeline tl;
    /**
     * Pivot in blocks, from the message's thousandths: a px of 12500 becomes 12.5.
     */
    final double x, y0, z;
    /**
     * Heading in degrees at 11.25 per bin, so bin 8 gives 90.
     */
    final float yaw;
    /** Lowest and highest height ring of the tree. */
    final int kn, kt;
    /**
     * In the order each key first appears during bake, which is also the order submit hands groups
     * to the pass.
     */
    final List<Group> groups = new ArrayList<>();
    /** Build-frame cell centres relative to the pivot. */
    final float[] cx, cy, cz;
    /**
     * Block and sky light per block as floats, so that tick can ease them by fractions before
     * rounding them back into light.
     */
    final float[] bl, sk;
    /**
     * light is the packed value render reads; landRing is -1 for blocks that do not land.
     */
    final int[] ring, light, landRing;
    /**
     * Set from bit 0 of each cell's fourth word.
     */
    final boolean[] leaf;
    /**
     * Each block's state, taken from the palette at the fourth word shifted right by 2.
     */
    final BlockState[] states;
    /**
     * Block count from the message; the size of every per-block array.
     */
    final int blocks;
    /**
     * Distance from the pivot to the farthest cell centre plus one block.
     */
    final float reach;
    /**
     * Allocated on the first shadowCells call and reused after that, one slot per ring and leaf
     * flag.
     */
    private Matrix4f[] shadowMats;
    /**
     * Per slot: 0 not posed yet this call, 1 shown, 2 popped to zero scale.
     */
    private byte[] shadowSeen;
    private final Timeline.Sample shadowSample = new Timeline.Sample();
    /** Ticks between a fall's arrival and the start of its build clock. */
    static final double LAG = 1.3333333333333333;
    /** The tick the packet was handled. */
    final long handled;
    /** Build-clock start time; NaN until the first frame. */
    double start = Double.NaN;
    /** A cell that still stands in the level; while it does, the fall holds at its first pose. */
    private BlockPos probe;
    /**
     * Compared by reference with the level's state at probe; any other state ends the wait.
     */
    private BlockState probeState;
    /** How far the start moved when the probe let go. */
    volatile double shift;
    /**
     * Per-ring origin offsets filled by Rig.origins and indexed by k - kn; the Sample pose
     * overload reads them, and tick, shadowCells and centresAt each overwrite them.
     */
    private final double[] oy, oz;
    /**
     * Scratch sample that tick reuses.
     */
    private final Timeline.Sample sample = new Timeline.Sample();
    /**
     * Produces the pose used by submit and read again by centres, so both use the same frame's
     * pose.
     */
    private final DrawnPose drawn;
    /**
     * Scratch pair for ring pop scales.
     */
    private final float[] pop = new float[2];
    /**
     * Six face normals times xyz, rotated by the drawn pitch in submit and read by render.
     */
    final float[] normals = new float[18];
    /**
     * Per-face shade factor for the current pitch, indexed by ordinal.
     */
    final float[] shade = new float[6];
    /**
     * Set once the clock is within a tick of the end; after that centres and shadowCells return
     * nothing and submit and tick return at once.
     */
    boolean dead;
    /**
     * Six face factors per block, indexed i * 6 + face; bake fills it before any Group.add reads
     * it.
     */
    float[] canopy;
    /**
     * Set before bakeLie's early returns, so it runs at most once even when it bakes nothing.
     */
    private boolean lieBaked;
    /**
     * tl.lie at the current tau; render blends landing corners toward their baked lying form by
     * this weight.
     */
    float lieW;
    /**
     * Read once from Looks.on() at construction; home, held, released and releasedAt exist only
     * when it is true.
     */
    final boolean look;
    /**
     * Each block's original cell in the level.
     */
    private final BlockPos[] home;
    /**
     * The state seen at home when the cell was held; null means the cell was never held.
     */
    private final BlockState[] held;
    /**
     * True once Looks has been told to release that home cell.
     */
    private final boolean[] released;
    /** Clock time of the last frame this fall was drawn at. */
    private double drawnAt;
    /** {@code drawnAt} as it stood when each block was released. */
    private final double[] releasedAt;
    /** Blocks drawn by Looks this frame instead of by the groups. */
    final boolean[] looked;
    /** The fall's Looks group. */
    private Object lookGroup;
    /**
     * Makes leave() tell Looks at most once per block.
     */
    private boolean[] gone;
    /** When the crown first went away; anchors the Looks fade. */
    private double crownGone = Double.NaN;
    /**
     * Used both as a fade length in ticks for the Looks follow value and as a distance in blocks
     * in restWeight.
     */
    private static final double DAYLIGHT_FADE = 4;
    /**
     * Copy of bake's layout-bin rotation; lookBlocks applies it to Looks-drawn blocks.
     */
    private final Quaternionf turn = new Quaternionf();
    /**
     * Block centre (0.5, 0.5, 0.5) after that rotation, used to scale a Looks block about its own
     * centre.
     */
    private final Vector3f turnedCentre = new Vector3f();
    /**
     * Pitch (rot + res) of the last submitted pose, NaN until the first submit; volatile so that a
     * write is visible to reads on other threads.
     */
    volatile double drawnPitch = Double.NaN;
    /**
     * Tau of the last submitted pose, NaN until the first submit.
     */
    volatile double drawnTau = Double.NaN;

    MeshFall(TreeFall msg, ClientLevel level, long handled) {
        this.msg = msg;
        this.handled = handled;
        this.tl = new Timeline(msg.spec(), msg.logRings(), msg.landed(), msg.poof());
        x = msg.px() / 1000.0; y0 = msg.py() / 1000.0; z = msg.pz() / 1000.0;
        yaw = (float) (msg.bin() * 11.25);
        blocks = msg.blocks();
        cx = new float[blocks]; cy = new float[blocks]; cz = new float[blocks];
        bl = new float[blocks]; sk = new float[blocks];
        ring = new int[blocks]; landRing = new int[blocks]; light = new int[blocks];
        leaf = new boolean[blocks];
        states = new BlockState[blocks];
        look = Looks.on();
        home = look ? new BlockPos[blocks] : null;
        held = look ? new BlockState[blocks] : null;
        released = look ? new boolean[blocks] : null;
        releasedAt = look ? new double[blocks] : null;
        looked = new boolean[blocks];
        // lo and hi start at 0, so ring 0 always lies within kn..kt even when every block is above
        // or below the pivot.
        int lo = 0, hi = 0;
        for (int i = 0; i < blocks; i++) {
            // Height of the cell above the pivot in thousandths, the fixed-point unit that
            // Layout.ring takes.
            int wy = (msg.origin().m_123342_() + msg.cells()[i * 4 + 1]) * 1000 - msg.py();
            int k = Layout.ring(wy);
            lo = Math.min(lo, k); hi = Math.max(hi, k);
        }
        kn = lo;
        kt = hi;
        // One slot per ring from kn to kt, indexed k - kn.
        oy = new double[kt - kn + 1];
        oz = new double[kt - kn + 1];
        drawn = new DrawnPose(tl, kn, kt);
        // Must run before bake, whose group keys include landRing, and before holdCells, which
        // skips landing cells.
        landRings();
        // probe one cell: while the level still holds that state, the fall waits
        if (msg.probe() >= 0) {
            int[] cells = msg.cells();
            int i = msg.probe() * 4;
            // The probe index counts cells, so it is multiplied by 4 to reach that cell's words.
            BlockPos at = msg.origin().m_7918_(cells[i], cells[i + 1], cells[i + 2]);
            BlockState st = msg.palette().get(cells[i + 3] >> 2);
            // The probe is armed only when the level still holds that state; otherwise the fall is
            // timed without waiting.
            if (level.m_8055_(at) == st) { probe = at; probeState = st; }
        }
        // Fills cx, cy and cz, which the reach loop below needs.
        bake(level);
        if (look) holdCells(level);
        float far = 0f;
        // Squared distances are compared and only the largest is rooted: a farthest centre at (3,
        // 4, 0) gives a reach of 6.
        for (int i = 0; i < blocks; i++) far = Math.max(far, cx[i] * cx[i] + cy[i] * cy[i] + cz[i] * cz[i]);
        reach = (float) Math.sqrt(far) + 1f;
    }

    /** Ring at which each landing block lands, -1 for blocks that do not land. */
    private void landRings() {
        int[] cells = msg.cells();
        for (int i = 0; i < blocks; i++) {
            // Bit 1 of the fourth word marks a landing block; its ring is clamped to at least 0,
            // so cells below the pivot land at ring 0.
            landRing[i] = (cells[i * 4 + 3] & 2) != 0
                    ? Math.max(0, Layout.ring((msg.origin().m_123342_() + cells[i * 4 + 1]) * 1000 - msg.py()))
                    : -1;
        }
    }

    /** Landing blocks show until their ring lands; leaves show while {@code leavesOn}. */
    private boolean shown(int i, double tau, boolean leavesOn) {
        // A landing block at ring 2 stays visible while tau < landTau(2); other leaves follow
        // leavesOn, and other logs are always shown.
        return landRing[i] >= 0 ? tau < tl.landTau(landRing[i]) : (!leaf[i] || leavesOn);
    }

    /** Build-clock time at client time {@code t}; -1 before the first frame, held at 0 while probing. */
    double tau(double t) {
        // A NaN start means no frame has run; tick and shadowCells take the -1 as before the fall
        // begins.
        if (Double.isNaN(start)) return -1;
        double tau = t - start;
        // While the probe is set, tau is capped at 0: a raw value of 3 gives 0, which holds the
        // first pose.
        return probe != null ? Math.min(tau, 0) : tau;
    }

    /** Times the fall from the frame it arrives in, and re-times it once the probed cell changes. */
    void frame(ClientLevel level, double t, double dt) {
        // Backs off by half the frame's dt, clamped to 0..1, so a dt of 0.5 places arrival 0.25
        // ticks before t.
        double arrived = t - Math.max(0, Math.min(1, dt)) / 2;
        // Runs only on the first frame; msg.step() moves the start earlier by that many ticks.
        if (Double.isNaN(start)) start = arrived + LAG - msg.step();
        // Re-times either when the level's state at the probe changes or when Looks reports that
        // cell as waiting.
        if (probe != null && (level.m_8055_(probe) != probeState || (look && Looks.waiting(probe)))) {
            // On re-timing the start uses 1 in place of msg.step(); shift keeps the difference so
            // others can follow the jump.
            double s = arrived + LAG - 1;
            // Clearing probe lifts the cap in tau(), so the clock starts counting from the new
            // start.
            shift = s - start; start = s; probe = null;
        }
    }

    private void bake(ClientLevel level) {
        int bin = msg.bin();
        // pre-rotate by the layout bin; positions are stored in the layout frame
        Quaternionf right = new Quaternionf(0, (float) Layout.qs(bin), 0, (float) Layout.qc(bin));
        Vector3f q = new Vector3f();
        // Rotated block centre; adding it to the rotated cell corner turns positions into cell
        // centres.
        Vector3f c = right.transform(new Vector3f(0.5f));
        // Kept so that lookBlocks can place a unit block model in the same frame.
        turn.set(right); turnedCentre.set(c);
        Map<Long, Group> byKey = new HashMap<>();
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        BlockPos o = msg.origin();
        int[] cells = msg.cells();
        // Must be set before the loop, since Group.add reads the canopy factors for leaves.
        canopy = Canopy.faces(msg);
        BlockBake baker = new BlockBake(level, msg);
        // The finally clause makes end() run even when baking a block throws.
        baker.begin();
        try {
        for (int i = 0; i < blocks; i++) {
            cell.m_122178_(o.m_123341_() + cells[i * 4],
                    o.m_123342_() + cells[i * 4 + 1],
                    o.m_123343_() + cells[i * 4 + 2]);
            // The fourth word packs the palette index above two flag bits.
            BlockState state = msg.palette().get(cells[i * 4 + 3] >> 2);
            boolean lf = (cells[i * 4 + 3] & 1) != 0;
            // Cell position relative to the pivot in thousandths, the same fixed point as px, py
            // and pz.
            int wx = cell.m_123341_() * 1000 - msg.px();
            int wy = cell.m_123342_() * 1000 - msg.py();
            int wz = cell.m_123343_() * 1000 - msg.pz();
            int k = Layout.ring(wy);
            // Horizontal offsets rotated into the layout frame for this bin, then converted to
            // blocks.
            float tx = Layout.tx(wx, wz, bin) / 1000f;
            float ty = wy / 1000f;
            float tz = Layout.tz(wx, wz, bin) / 1000f;
            cx[i] = tx + c.x; cy[i] = ty + c.y; cz[i] = tz + c.z;
            ring[i] = k; leaf[i] = lf; states[i] = state;
            // Light is read once at the home cell; tick later eases it toward the posed cell.
            int lit = lightAt(level, cell);
            bl[i] = Packed.block(lit); sk[i] = Packed.sky(lit); light[i] = lit;
            for (BlockBake.Quad quad : baker.block(cell, state)) {
                int lr = landRing[i];
                // group key: ring, landing ring, leaf flag, render layer
                long key = (long) k << 24 | (long) (lr + 1) << 8
                        | (lf ? 4L : 0L) | quad.layer.ordinal();
                // Key packs ring << 24, (landRing + 1) << 8 so that -1 becomes 0, 4 for leaf and
                // the layer ordinal in the low bits; ring 2, not landing, leaf, layer 1 gives 2 <<
                // 24 | 4 | 1.
                Group g = byKey.computeIfAbsent(key, kk -> {
                    Group ng = new Group(this, k, lf, lr, quad.layer);
                    groups.add(ng);
                    return ng;
                });
                // q is scratch that add overwrites per corner; i ties each quad back to its block.
                g.add(quad, right, tx, ty, tz, c, q, i, lit);
            }
        }
        } finally { baker.end(); }
        // The pose at tau 0 fills oy and oz, and each group's rest becomes the world point of its
        // ring axis (0, k + 0.5, 0), which restWeight later measures from.
        Timeline.Sample s0 = tl.sample(0, new Timeline.Sample());
        origins(s0);
        Matrix4f m = new Matrix4f();
        for (Group g : groups)
            pose(m, g.k, g.leaf, s0, 0, 0, 0)
                    .transformPosition(0, g.k + 0.5f, 0, g.rest);
    }

    /** Bakes the landing blocks' resting form: target offsets, colours, light and UVs of the lying tree. */
    private void bakeLie(ClientLevel level) {
        lieBaked = true;
        // No level, or a negative settled time, leaves the landing groups without lying data, and
        // render then skips the lie blend.
        if (level == null || tl.settled < 0) return;
        boolean any = false;
        for (Group g : groups) any |= g.landRing >= 0;
        if (!any) return;
        // The pose at tl.end is the final lying pose.
        Timeline.Sample s = tl.sample(tl.end, new Timeline.Sample());
        double[] ly = new double[oy.length], lz = new double[oz.length];
        // Separate arrays, so the shared oy and oz keep the current frame's origins.
        Rig.origins(s.pitch, s.bend, s.gy, tl.spec.h(), kn, kt, ly, lz);
        // One lazily built matrix per ring and leaf slot, at index (ring - kn) * 2 + leaf.
        Matrix4f[] mats = new Matrix4f[(kt - kn + 1) * 2];
        Vector3f w = new Vector3f();
        int bin = msg.bin();
        // Logs lie along X when the bin's sine outweighs its cosine, and along Z otherwise.
        Direction.Axis axis = Math.abs(Layout.sin(bin)) > Math.abs(Layout.cos(bin))
                ? Direction.Axis.X : Direction.Axis.Z;
        // logs lying down turn their axis toward the fall direction
        boolean lying = Math.abs(s.pitch) >= 45;
        // resting cell -> state, and the original cells that are left empty
        Long2ObjectOpenHashMap<BlockState> put = new Long2ObjectOpenHashMap<>();
        // Every original cell starts as air; cells a resting block lands in are taken back out
        // after the loop.
        LongOpenHashSet air = new LongOpenHashSet();
        long[] at = new long[blocks];
        BlockState[] st = new BlockState[blocks];
        BlockPos o = msg.origin();
        int[] cells = msg.cells();
        for (int i = 0; i < blocks; i++) {
            air.add(BlockPos.m_121882_(
                    o.m_123341_() + cells[i * 4],
                    o.m_123342_() + cells[i * 4 + 1],
                    o.m_123343_() + cells[i * 4 + 2]));
            // Only landing blocks get a resting cell; others still mark their home as air.
            if (landRing[i] < 0) continue;
            int gi = (ring[i] - kn) * 2 + (leaf[i] ? 1 : 0);
            if (mats[gi] == null)
                mats[gi] = pose(new Matrix4f(), ring[i], 0, s.pitch, s.dy,
                        leaf[i] ? s.lx : s.gx, s.gy, leaf[i] ? s.lz : s.gz,
                        ly, lz, 0, 0, 0);
            mats[gi].transformPosition(cx[i], cy[i], cz[i], w);
            // Flooring the posed centre gives the resting cell.
            at[i] = BlockPos.m_121882_(Mth.m_14143_(w.x), Mth.m_14143_(w.y), Mth.m_14143_(w.z));
            BlockState b = states[i];
            // Only logs are turned: leaves and states without the axis property keep their state.
            if (!leaf[i] && lying && b.m_61138_(BlockStateProperties.f_61365_))
                b = b.m_61124_(BlockStateProperties.f_61365_, axis);
            st[i] = b;
            // The first block to claim a resting cell wins; later blocks on the same cell are not
            // baked below and find no matches.
            if (!put.containsKey(at[i])) put.put(at[i], b);
        }
        for (long c : put.keySet()) air.remove(c);
        // bake each block at its resting cell, lit as if the tree already lay there
        Map<Integer, float[]> pos = new HashMap<>();
        Map<Integer, int[]> lit = new HashMap<>();
        Map<Integer, byte[]> face = new HashMap<>();
        Map<Integer, float[]> uvs = new HashMap<>();
        // RestLight sees the lying tree's cells and the emptied originals, so the bake is lit as
        // if the tree already lay there.
        BlockBake baker = new BlockBake(level, new RestLight(level, put, air));
        baker.begin();
        try {
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (int i = 0; i < blocks; i++) {
            // Skips non-landing blocks and those that lost their resting cell to an earlier block.
            if (landRing[i] < 0 || put.get(at[i]) != st[i]) continue;
            cell.m_122178_(BlockPos.m_121983_(at[i]), BlockPos.m_122008_(at[i]), BlockPos.m_122015_(at[i]));
            List<BlockBake.Quad> qs = baker.block(cell, st[i]);
            float[] p = new float[qs.size() * 12];
            // Per quad, four colours then four lights, which is why a match reads l[hit] and l[hit
            // + 4].
            int[] l = new int[qs.size() * 8];
            byte[] f = new byte[qs.size()];
            float[] uv = new float[qs.size() * 8];
            for (int q = 0; q < qs.size(); q++) {
                BlockBake.Quad bq = qs.get(q);
                System.arraycopy(bq.uv, 0, uv, q * 8, 8);
                // Quads with no rest data get -1, so they never match a face ordinal.
                f[q] = (byte) (bq.rest == null ? -1 : bq.shade);
                for (int v = 0; v < 4; v++) {
                    // Corner positions are stored in absolute world coordinates, so they can be
                    // compared with the world points below.
                    p[q * 12 + v * 3] = cell.m_123341_() + bq.pos[v * 3];
                    p[q * 12 + v * 3 + 1] = cell.m_123342_() + bq.pos[v * 3 + 1];
                    p[q * 12 + v * 3 + 2] = cell.m_123343_() + bq.pos[v * 3 + 2];
                }
                if (bq.rest != null) System.arraycopy(bq.rest, 0, l, q * 8, 8);
            }
            pos.put(i, p); lit.put(i, l); uvs.put(i, uv); face.put(i, f);
        }
        } finally { baker.end(); }
        // the lie pitch snapped to a right angle
        float flat = Math.round(s.pitch / 90) * 90f;
        // Maps a face normal through the snapped lie: undo the yaw, pitch by flat, then restore
        // the yaw.
        Matrix3f r = new Matrix3f().rotationY((float) Math.toRadians(-yaw))
                .rotateX((float) Math.toRadians(flat)).rotateY((float) Math.toRadians(yaw));
        // Omits the final yaw, matching pose's order, so layout-frame offsets come out in world
        // space.
        Matrix3f lo = new Matrix3f().rotationY((float) Math.toRadians(-yaw))
                .rotateX((float) Math.toRadians(flat));
        for (Direction d : DIRS) {
            r.transform(d.m_122429_(), d.m_122430_(), d.m_122431_(), w);
            // Each face's direction after the lie, snapped to the nearest axis.
            lieNormal[d.ordinal()] = nearest(w);
        }
        Vector3f n = new Vector3f();
        int matched = 0, total = 0;
        for (Group g : groups) {
            if (g.landRing < 0) continue;
            g.lcol = new int[g.quads * 4];
            g.llight = new int[g.quads * 4];
            g.to = new float[g.quads * 12];
            g.luv = new float[g.quads * 8];
            // The lying pose for this group at zero camera offset, so it yields world positions.
            Matrix4f mr = pose(new Matrix4f(), g.k, 0, s.pitch, s.dy,
                    g.leaf ? s.lx : s.gx, s.gy, g.leaf ? s.lz : s.gz,
                    ly, lz, 0, 0, 0);
            for (int qi = 0; qi < g.quads; qi++) {
                int b = g.block[qi];
                // Resting cell centre relative to the pivot.
                float bx = BlockPos.m_121983_(at[b]) + 0.5f - (float) x;
                float by = BlockPos.m_122008_(at[b]) + 0.5f - (float) y0;
                float bz = BlockPos.m_122015_(at[b]) + 0.5f - (float) z;
                float[] p = pos.get(b);
                int[] l = lit.get(b);
                byte[] f = face.get(b);
                float[] ruv = uvs.get(b);
                int wd = lieNormal[g.dir[qi]];
                for (int v = 0; v < 4; v++) {
                    int i = (qi * 4 + v) * 3;
                    lo.transform(g.off[i], g.off[i + 1], g.off[i + 2], n);
                    mr.transformPosition(g.pos[i], g.pos[i + 1], g.pos[i + 2], w);
                    // World offset from where the lying pose puts the corner to where it sits in
                    // the resting cell; render adds it scaled by lieW.
                    g.to[i] = bx + n.x - (float) (w.x - x);
                    g.to[i + 1] = by + n.y - (float) (w.y - y0);
                    g.to[i + 2] = bz + n.z - (float) (w.z - z);
                    total++;
                    // Blocks that lost their resting cell keep the offset but get no colour, light
                    // or UV match.
                    if (p == null) continue;
                    // nearest corner of a same-facing quad in the resting bake
                    double wx = x + bx + n.x, wy = y0 + by + n.y, wz = z + bz + n.z;
                    // Starts at 0.0025, a squared distance, so only corners within 0.05 blocks can
                    // match.
                    float best = 0.0025f; int hit = -1;
                    for (int q = 0; q < f.length; q++) {
                        // Only quads that face the same way after the lie are searched.
                        if (f[q] != wd) continue;
                        for (int c = 0; c < 4; c++) {
                            int j = q * 12 + c * 3;
                            float dx = (float) (p[j] - wx), dy = (float) (p[j + 1] - wy),
                                    dz = (float) (p[j + 2] - wz);
                            float d2 = dx * dx + dy * dy + dz * dz;
                            // hit packs quad * 8 + corner: hit / 8 * 8 is the quad's base and hit
                            // % 8 the corner.
                            if (d2 < best) { best = d2; hit = q * 8 + c; }
                        }
                    }
                    if (hit >= 0) {
                        g.lcol[qi * 4 + v] = l[hit];
                        // UV index is quad * 8 + corner * 2: hit 11 is quad 1, corner 3, so it
                        // reads ruv[14] and ruv[15].
                        g.luv[(qi * 4 + v) * 2] = ruv[hit / 8 * 8 + hit % 8 * 2];
                        g.luv[(qi * 4 + v) * 2 + 1] = ruv[hit / 8 * 8 + hit % 8 * 2 + 1];
                        // Light for the matched corner sits four entries after its colour.
                        g.llight[qi * 4 + v] = l[hit + 4];
                        matched++;
                    }
                }
            }
        }
        // fraction of kept vertices that found a match
        lieMatched = total == 0 ? 0 : (double) matched / total;
        // Logs only when the vanilla_timber.selftest system property is set.
        if (System.getProperty("vanilla_timber.selftest") != null)
            Timber.LOG.info("[land] lie: {} of {} kept vertices matched", matched, total);
    }

    /**
     * Per face ordinal, the ordinal of the direction it faces after the lie; filled by bakeLie.
     */
    private final int[] lieNormal = new int[6];
    /**
     * Face shade of each face's lying direction, refreshed in submit while lieW > 0.
     */
    final float[] lieShade = new float[6];
    /**
     * NaN until bakeLie reaches its matching pass.
     */
    volatile double lieMatched = Double.NaN;
    /**
     * Makes poofOnce spawn clouds once per fall.
     */
    private boolean poofed;

    /**
     * Picks the axis with the largest magnitude, with ties going to Y and then to X: (0.7, 0.7, 0)
     * gives UP.
     */
    private static int nearest(Vector3f n) {
        float ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
        if (ay >= ax && ay >= az) return (n.y > 0 ? Direction.UP : Direction.DOWN).ordinal();
        if (ax >= az) return (n.x > 0 ? Direction.EAST : Direction.WEST).ordinal();
        return (n.z > 0 ? Direction.SOUTH : Direction.NORTH).ordinal();
    }

    /** 1 at the group's rest position, falling to 0 four blocks away from it. */
    private static float restWeight(Matrix4f m, Group g, Vec3 cam, Vector3f tmp) {
        // m is camera-relative, so the camera is added back before comparing with the world-space
        // rest.
        m.transformPosition(0, g.k + 0.5f, 0, tmp);
        double dx = tmp.x + cam.f_82479_ - g.rest.x;
        double dy = tmp.y + cam.f_82480_ - g.rest.y;
        double dz = tmp.z + cam.f_82481_ - g.rest.z;
        // Falls off linearly over four blocks: a ring axis two blocks from rest gives 0.5, and
        // four or more gives 0.
        return (float) Math.max(0, 1 - Math.sqrt(dx * dx + dy * dy + dz * dz) / DAYLIGHT_FADE);
    }

    static int lightAt(ClientLevel level, BlockPos cell) {
        return Displays.lightAt(level, cell);
    }

    /**
     * The Sample form uses rot 0 with the whole pitch as res, and the shared oy and oz.
     */
    private Matrix4f pose(Matrix4f out, int k, boolean lf, Timeline.Sample s, double camX, double camY, double camZ) {
        return pose(out, k, 0, s.pitch, s.dy, lf ? s.lx : s.gx, s.gy, lf ? s.lz : s.gz, oy, oz, camX, camY, camZ);
    }

    /**
     * The DrawnPose form carries its own split rotation and origin arrays.
     */
    private Matrix4f pose(Matrix4f out, int k, boolean lf, DrawnPose d, double camX, double camY, double camZ) {
        return pose(out, k, d.rot, d.res, d.dy, lf ? d.lx : d.gx, d.gy, lf ? d.lz : d.gz, d.oy, d.oz, camX, camY, camZ);
    }

    private Matrix4f pose(Matrix4f out, int k, double rot, double res, double dy, double sx, double sy, double sz,
                          double[] oy, double[] oz, double camX, double camY, double camZ) {
        // Places the pivot relative to the camera, undoes the yaw, rotates by rot, moves to the
        // ring's origin, rotates by res, scales, then shifts by -k so that the layout point (0, k,
        // 0) lands on the ring's origin.
        return out.translation((float) (x - camX), (float) (y0 + dy - camY), (float) (z - camZ))
                .rotateY((float) Math.toRadians(-yaw))
                .rotateX((float) Math.toRadians(rot))
                .translate(0, (float) oy[k - kn], (float) oz[k - kn])
                .rotateX((float) Math.toRadians(res))
                .scale((float) sx, (float) sy, (float) sz)
                .translate(0, -k, 0);
    }

    private void origins(Timeline.Sample s) {
        // Overwrites the shared oy and oz that the Sample pose reads.
        Rig.origins(s.pitch, s.bend, s.gy, tl.spec.h(), kn, kt, oy, oz);
    }

    /** World centres of the blocks shown in the last drawn pose; returns how many were written. */
    int centres(double[] out) {
        // Read once, so the whole loop uses one pose.
        DrawnPose d = drawn;
        // Returns 0 once dead or within a tick of the end.
        if (dead || d.tau >= tl.end - 1) return 0;
        Matrix4f m = new Matrix4f();
        Vector3f w = new Vector3f();
        float[] p = new float[2];
        int n = 0;
        // Stops when out cannot take another triple, so at most out.length / 3 centres are
        // written.
        for (int i = 0; i < blocks && n * 3 + 2 < out.length; i++) {
            float[] q = leaf[i] ? null : d.pop(ring[i], p);
            // Skips hidden blocks and non-landing logs whose ring has popped to zero scale.
            if (!shown(i, d.tau, d.leaves) || !leaf[i] && landRing[i] < 0 && q != null && q[0] == 0 && q[1] == 0) continue;
            pose(m, ring[i], leaf[i], d, 0, 0, 0).transformPosition(cx[i], cy[i], cz[i], w);
            out[n * 3] = w.x; out[n * 3 + 1] = w.y; out[n * 3 + 2] = w.z;
            n++;
        }
        return n;
    }

    /** Adds the shown, light-blocking cells at tick {@code ticks} to the shadow voxels. */
    void shadowCells(long ticks, GroundShadow.Voxels out) {
        if (dead) return;
        // Clamped to 0, so before the first frame (tau -1) shadows use the first pose.
        double t = Math.max(0, tau(ticks));
        // Writes nothing in the last tick, matching the dead cutoff.
        if (t >= tl.end - 1) return;
        Timeline.Sample s = tl.sample(t, shadowSample);
        // Overwrites the shared oy and oz.
        origins(s);
        int rings = kt - kn + 1;
        if (shadowMats == null) {
            shadowMats = new Matrix4f[rings * 2];
            shadowSeen = new byte[rings * 2];
        } else {
            Arrays.fill(shadowSeen, (byte) 0);
        }
        Vector3f w = new Vector3f();
        for (int i = 0; i < blocks; i++) {
            // d is the value the state reports at the origin of an empty getter; it must be
            // positive to cast a shadow and is passed on with the cell.
            int d = states[i].m_60739_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
            if (d <= 0 || !shown(i, t, s.leaves)) continue;
            int gi = (ring[i] - kn) * 2 + (leaf[i] ? 1 : 0);
            // 0 = not posed yet, 1 = shown, 2 = popped away
            if (shadowSeen[gi] == 0) {
                // Each slot is posed and pop-checked once per call, on its first shown block.
                float[] p = leaf[i] ? null : tl.pop(ring[i], t, pop);
                boolean shown = leaf[i] || p == null || p[0] != 0 || p[1] != 0;
                shadowSeen[gi] = (byte) (shown ? 1 : 2);
                if (shown)
                    shadowMats[gi] = pose(shadowMats[gi] == null ? new Matrix4f() : shadowMats[gi], ring[i],
                            leaf[i], s, 0, 0, 0);
            }
            if (shadowSeen[gi] != 2) {
                shadowMats[gi].transformPosition(cx[i], cy[i], cz[i], w);
                // Each shadow voxel is the floor of the posed centre.
                out.add(Mth.m_14143_(w.x), Mth.m_14143_(w.y), Mth.m_14143_(w.z), d);
            }
        }
    }

    int centresAt(int n, double[] out, int[] rings) {
        // Samples whole tick n and overwrites the shared oy and oz.
        Timeline.Sample s = tl.sample(n, new Timeline.Sample());
        Rig.origins(s.pitch, s.bend, s.gy, tl.spec.h(), kn, kt, oy, oz);
        Matrix4f m = new Matrix4f(); Vector3f w = new Vector3f(); float[] p = new float[2];
        int c = 0;
        // c advances with i, so every block up to the capacity of out is written, shown or not.
        for (int i = 0; i < blocks && c * 3 + 2 < out.length; i++, c++) {
            pose(m, ring[i], leaf[i], s, 0, 0, 0).transformPosition(cx[i], cy[i], cz[i], w);
            out[c * 3] = w.x; out[c * 3 + 1] = w.y; out[c * 3 + 2] = w.z;
            // -1 leaf, -2 ring popping, else the block's ring
            rings[c] = leaf[i] ? -1 : tl.pop(ring[i], n, p) != null ? -2 : ring[i];
        }
        return c;
    }

    private void poofOnce(ClientLevel level) {
        // Runs only when the timeline has poof set, only once, and only with a level.
        if (!tl.poof || poofed || level == null) return;
        poofed = true;
        poofClouds(level);
    }

    /** Puffs of cloud over a sample of the blocks at the end of the fall. */
    private void poofClouds(ClientLevel level) {
        double[] c = new double[blocks * 3];
        int[] rings = new int[blocks];
        // Poses at end - 2, clamped to 0, just before the fall ends.
        int n = centresAt(Math.max(0, tl.end - 2), c, rings);
        RandomSource r = level.m_213780_();
        // Non-log entries whose index is a multiple of n / 36 are used: 100 entries give a stride
        // of 2.
        int stride = Math.max(1, n / 36);
        int nl = 0;
        for (int i = 0; i < n; i++) if (rings[i] != -1) nl++;
        // Logs (including popping rings) are counted separately, and every nl / 22-th is used: 44
        // logs give every second.
        int logStride = Math.max(1, nl / 22), li = 0;
        for (int i = 0; i < n; i++) {
            boolean log = rings[i] != -1;
            if (log ? li++ % logStride != 0 : i % stride != 0) continue;
            // Horizontal direction out from the pivot; the length floor of 0.5 keeps points near
            // the pivot from producing huge unit vectors.
            double dx = c[i * 3] - x, dz = c[i * 3 + 2] - z;
            double len = Math.max(0.5, Math.sqrt(dx * dx + dz * dz));
            // Log puffs are 0.55 to 0.85 in size, and the others 0.38 to 0.63.
            float size = log ? 0.55f + r.m_188501_() * 0.30f : 0.38f + r.m_188501_() * 0.25f;
            PoofClouds.puff(level,
                    c[i * 3] + (r.m_188500_() - 0.5) * 0.5,
                    c[i * 3 + 1] + (r.m_188500_() - 0.3) * 0.4,
                    c[i * 3 + 2] + (r.m_188500_() - 0.5) * 0.5,
                    dx / len, dz / len, size, !log && r.m_188499_(), r);
        }
    }

    /** Holds the still-standing non-landing cells with Looks until the fall moves them. */
    private void holdCells(ClientLevel level) {
        int[] cells = msg.cells();
        BlockPos o = msg.origin();
        for (int i = 0; i < blocks; i++)
            home[i] = o.m_7918_(cells[i * 4], cells[i * 4 + 1], cells[i * 4 + 2]);
        lookGroup = Looks.group(Arrays.asList(home));
        gone = new boolean[blocks];
        for (int i = 0; i < blocks; i++) {
            // Landing blocks are never held.
            if (landRing[i] >= 0) continue;
            BlockState real = level.m_8055_(home[i]);
            // Held only when the level still has the exact baked state there.
            if (real == states[i]) { held[i] = real; Looks.hold(home[i]); }
        }
    }

    /** Tells Looks once that the block has left the fall. */
    private void leave(int i) {
        // gone exists only when look is on; the callers run inside lookBlocks.
        if (gone[i]) return;
        gone[i] = true;
        Looks.leave(lookGroup, home[i]);
    }

    void releaseAll() {
        if (!look) return;
        // Each held cell is released at most once; cells never held are skipped.
        for (int i = 0; i < blocks; i++)
            if (held[i] != null && !released[i]) { released[i] = true; Looks.release(home[i]); }
    }

    /** Draws the non-landing blocks through Looks at their posed transforms. */
    private void lookBlocks(RenderPass pass, DrawnPose s, double tau, Vec3 cam, float inflate) {
        // Landing blocks or a null level leave looked false, so those blocks stay with the groups.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Built per frame, one per ring and leaf slot.
        Matrix4f[] mats = new Matrix4f[(kt - kn + 1) * 2];
        float turned = (float) Math.abs(drawnPitch);
        Matrix4f bm = new Matrix4f();
        Vector3f v = new Vector3f();
        float[] pp = new float[2];
        // Records the tau of the first frame with leaves off.
        if (!s.leaves && Double.isNaN(crownGone)) crownGone = tau;
        // The follow value rises from 0 to 1 over DAYLIGHT_FADE ticks after that: 2 ticks later it
        // is 0.5.
        Looks.follow(lookGroup, Double.isNaN(crownGone) ? 0 : (float) Math.min(1, Math.max(0, (tau - crownGone) / DAYLIGHT_FADE)));
        for (int i = 0; i < blocks; i++) {
            // Reset every frame, so a block that Looks fails to draw falls back to its group.
            looked[i] = false;
            if (landRing[i] >= 0 || level == null) continue;
            looked[i] = true;
            // Leaves are dropped from Looks once the crown is off.
            if (leaf[i] && !s.leaves) { leave(i); continue; }
            float ex = inflate, ey = inflate;
            if (!leaf[i]) {
                float[] p = s.pop(ring[i], pp);
                if (p != null) {
                    if (p[0] == 0 && p[1] == 0) { leave(i); continue; }
                    // Turns a pop scale into an extra scale: p = (0.5, 0.5) with inflate 0 gives
                    // ex = ey = -0.5.
                    ex = p[0] * (1 + inflate) - 1; ey = p[1] * (1 + inflate) - 1;
                }
            }
            int gi = (ring[i] - kn) * 2 + (leaf[i] ? 1 : 0);
            if (mats[gi] == null)
                mats[gi] = pose(new Matrix4f(), ring[i], leaf[i], s, cam.f_82479_, cam.f_82480_, cam.f_82481_);
            // Maps a unit block model: rotates it into the layout frame, centres it, scales it
            // about its centre, then places it at the block's centre in the ring pose.
            bm.set(mats[gi]).translate(cx[i], cy[i], cz[i])
                    .scale(1 + ex, 1 + ey, 1 + ex).translate(-turnedCentre.x, -turnedCentre.y, -turnedCentre.z)
                    .rotate(turn);
            // largest corner distance between the posed block and its home cell
            BlockPos h = home[i];
            float moved = 0;
            // Bits 0, 1 and 2 of k pick the x, y and z of the eight corners.
            for (int k = 0; k < 8; k++) {
                int ox = k & 1, oy = k >> 1 & 1, oz = k >> 2 & 1;
                bm.transformPosition(ox, oy, oz, v);
                // Home corner made camera-relative, like bm's output.
                double dx = v.x - (h.m_123341_() + ox - cam.f_82479_);
                double dy = v.y - (h.m_123342_() + oy - cam.f_82480_);
                double dz = v.z - (h.m_123343_() + oz - cam.f_82481_);
                moved = Math.max(moved, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
            }
            if (held[i] != null && !released[i]) {
                boolean standing = level.m_8055_(h) == held[i];
                // Left to the level while it has barely moved and its state is still there.
                if (moved < 0.001f && standing) continue;
                // drawnAt is set in submit before this call, so a still-standing block is skipped
                // this frame by the check below; a changed cell gets negative infinity and is
                // drawn at once.
                released[i] = true; releasedAt[i] = standing ? drawnAt : Double.NEGATIVE_INFINITY;
                Looks.release(h);
            }
            // Waits until a later frame after release before drawing.
            if (held[i] != null && drawnAt <= releasedAt[i]) continue;
            // When Looks declines, looked is cleared so the group draws the block.
            if (!Looks.draw(pass, states[i], h, bm, moved, turned, lookGroup)) looked[i] = false;
        }
    }

    /** Advances against the build clock; every other tick re-samples each block's light at its posed cell. */
    void tick(ClientLevel level, long ticks) {
        // Drops the probe four ticks after handling even when the cell never changed; start and
        // shift stay as they are.
        if (probe != null && ticks - handled > 4) probe = null;
        double t = tau(ticks);
        // Reaching the last tick ends the fall here as well as in submit.
        if (t >= tl.end - 1) { poofOnce(level); releaseAll(); dead = true; return; }
        // Light is re-sampled on even ticks only, and not before the clock starts.
        if ((ticks & 1) != 0 || t < 0) return;
        tl.sample(t, sample);
        origins(sample);
        Matrix4f[] m = new Matrix4f[(kt - kn + 1) * 2];
        Vector3f w = new Vector3f();
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (int i = 0; i < blocks; i++) {
            int gi = (ring[i] - kn) * 2 + (leaf[i] ? 1 : 0);
            if (m[gi] == null)
                m[gi] = pose(new Matrix4f(), ring[i], leaf[i], sample, 0, 0, 0);
            m[gi].transformPosition(cx[i], cy[i], cz[i], w);
            // Samples light at the floor of each posed centre.
            cell.m_122169_(Math.floor(w.x), Math.floor(w.y), Math.floor(w.z));
            int l = lightAt(level, cell);
            // ease toward the new light rather than jumping
            bl[i] += (Packed.block(l) - bl[i]) * 0.35f;
            sk[i] += (Packed.sky(l) - sk[i]) * 0.35f;
            light[i] = Packed.light(Math.round(bl[i]), Math.round(sk[i]));
        }
    }

    /** Poses every visible group for this frame and submits it to the pass. */
    void submit(RenderPass pass, double t, float[] shades) {
        Vec3 cam = pass.cam;
        double tau = tau(t);
        // Uses the client's current level for the clouds.
        if (tau >= tl.end - 1) { poofOnce(Minecraft.m_91087_().f_91073_); releaseAll(); dead = true; return; }
        DrawnPose s = drawn.draw(tau);
        lieW = (float) tl.lie(tau);
        // Bakes the lying form lazily, on the first frame the lie weight is positive.
        if (lieW > 0 && !lieBaked) bakeLie(Minecraft.m_91087_().f_91073_);
        // drawnAt must be set before lookBlocks, which compares release times against it.
        drawnPitch = s.rot + s.res; drawnTau = tau; drawnAt = t;
        // Rotates face normals by the drawn pitch about the fall heading, for lighting.
        Matrix3f r = new Matrix3f().rotationY((float) Math.toRadians(-yaw))
                .rotateX((float) Math.toRadians(s.rot + s.res))
                .rotateY((float) Math.toRadians(yaw));
        Vector3f n = new Vector3f();
        for (Direction d : DIRS) {
            r.transform(d.m_122429_(), d.m_122430_(), d.m_122431_(), n);
            int o = d.ordinal() * 3;
            normals[o] = n.x; normals[o + 1] = n.y; normals[o + 2] = n.z;
            shade[d.ordinal()] = Shading.factor(n.x, n.y, n.z, shades);
        }
        float inflate = (float) s.inflate;
        // Lying shades use the snapped lie direction of each face, not the live normal.
        if (lieW > 0) for (Direction d : DIRS) {
            Direction to = DIRS[lieNormal[d.ordinal()]];
            lieShade[d.ordinal()] = Shading.factor(to.m_122429_(), to.m_122430_(), to.m_122431_(), shades);
        }
        // Must run before the group loop, because allLooked reads the looked flags it sets.
        if (look) lookBlocks(pass, s, tau, cam, inflate);
        // 1 when upright, falling to 0 at 30 degrees of pitch: 15 degrees gives 0.5.
        float turned = (float) Math.max(0, 1 - Math.abs(drawnPitch) / 30);
        Matrix4f m = new Matrix4f();
        Vector3f tmp = new Vector3f();
        for (Group g : groups) {
            // Skips groups whose every block Looks drew this frame.
            if (look && g.allLooked()) continue;
            float ex = inflate, ey = inflate;
            if (g.landRing >= 0) {
                // Landing groups disappear once their ring has landed.
                if (tau >= tl.landTau(g.landRing)) continue;
                // once settled, shrink slightly so the faces sit inside the blocks around them
                if (tl.settled >= 0 && tau >= tl.settled) { ex = -0.004f; ey = -0.004f; }
            } else if (g.leaf) {
                if (!s.leaves) continue;
            } else {
                float[] p = s.pop(g.k, pop);
                if (p != null) {
                    // Popped to zero scale: nothing to draw.
                    if (p[0] == 0 && p[1] == 0) continue;
                    ex = p[0] * (1 + inflate) - 1; ey = p[1] * (1 + inflate) - 1;
                }
            }
            g.ex = ex; g.ey = ey;
            pose(m, g.k, g.leaf, s, cam.f_82479_, cam.f_82480_, cam.f_82481_);
            // The rest bake fades as the tree tilts or as the ring moves away from its rest point,
            // whichever fades more.
            g.w = Math.min(turned, restWeight(m, g, cam, tmp));
            // the lie offsets are in world space; render maps them back through the inverse pose
            if (g.to != null && lieW > 0) m.invert(g.inv);
            // The pass later calls render with m, so ex, ey, w and inv must be set first.
            pass.submit(m, g.layer, g);
        }
    }

    /**
     * Holds one key's quads in parallel per-quad and per-corner arrays that grow together, plus
     * per-frame scale and weight values set by submit.
     */
    static final class Group implements RenderPass.Geometry {

        final MeshFall fall;
        final int k;
        final boolean leaf;
        final int landRing;
        final RenderPass.Layer layer;
        // per-corner layout-frame positions
        float[] pos = new float[48];
        // per-corner offsets from the block centre, scaled by the inflate
        float[] off = new float[48];
        /**
         * Two UV floats per corner.
         */
        float[] uv = new float[32];
        /**
         * Flat colour per quad.
         */
        int[] tint = new int[4];
        /**
         * Index of the block each quad belongs to, into the fall's per-block arrays.
         */
        int[] block = new int[4];
        // per-corner colour and light at rest, and the block's own unlit colour
        int[] rcol = new int[16], rlight = new int[16], rself = new int[16];
        /**
         * Face ordinal per quad, used to index normals, shade and lieShade.
         */
        byte[] dir = new byte[4];
        /**
         * Per-quad emission; render raises block light to at least this value.
         */
        byte[] emission = new byte[4];
        // lying-form colour, light, world offset and UV per corner, baked by bakeLie
        int[] lcol;
        int[] llight;
        float[] to;
        float[] luv;
        /**
         * Inverse of this frame's pose, set in submit while lying data exists and lieW > 0.
         */
        final Matrix4f inv = new Matrix4f();
        // quads without baked rest lighting
        boolean[] culled = new boolean[4];
        // leaf quads reaching outside their block
        boolean[] loose = new boolean[4];
        /**
         * Number of filled quads; the arrays may be longer.
         */
        int quads;
        /**
         * Each block appears once: bake adds all of a block's quads before the next block, so the
         * last-element check catches every repeat.
         */
        final IntArrayList members = new IntArrayList();
        /**
         * Per-frame extra scales (x and z, then y) and rest weight, set in submit.
         */
        float ex, ey, w = 1;
        /**
         * World position of the ring axis in the first pose, set at the end of bake.
         */
        final Vector3f rest = new Vector3f();

        Group(MeshFall fall, int k, boolean leaf, int landRing, RenderPass.Layer layer) {
            this.fall = fall;
            this.landRing = landRing;
            this.k = k; this.leaf = leaf; this.layer = layer;
        }

        void add(BlockBake.Quad quad, Quaternionf right, float tx, float ty, float tz,
                 Vector3f c, Vector3f q, int i, int flat) {
            int[] lv = quad.rest, own = quad.self;
            int col = quad.color;
            // Leaves take their canopy face factor only when IrisCompat reports no shader pack.
            float shade = leaf && !IrisCompat.active() ? fall.canopy[i * 6 + quad.shade] : 1f;
            // Full arrays double in quad count, 4 to 8 to 16, with each per-corner array resized
            // to match.
            if (quads == tint.length) {
                int n = quads * 2;
                pos = java.util.Arrays.copyOf(pos, n * 12); off = java.util.Arrays.copyOf(off, n * 12); uv = java.util.Arrays.copyOf(uv, n * 8);
                tint = java.util.Arrays.copyOf(tint, n); block = java.util.Arrays.copyOf(block, n);
                rcol = java.util.Arrays.copyOf(rcol, n * 4); rlight = java.util.Arrays.copyOf(rlight, n * 4);
                rself = java.util.Arrays.copyOf(rself, n * 4);
                dir = java.util.Arrays.copyOf(dir, n); emission = java.util.Arrays.copyOf(emission, n);
                culled = java.util.Arrays.copyOf(culled, n);
                loose = java.util.Arrays.copyOf(loose, n);
            }
            boolean out = false;
            // A leaf quad counts as loose when any coordinate lies outside -0.01..1.01.
            for (float p : quad.pos) out |= p < -0.01f || p > 1.01f;
            loose[quads] = leaf && out;
            for (int v = 0; v < 4; v++) {
                right.transform(quad.pos[v * 3], quad.pos[v * 3 + 1], quad.pos[v * 3 + 2], q);
                int ci = (quads * 4 + v) * 3;
                pos[ci] = tx + q.x; pos[ci + 1] = ty + q.y; pos[ci + 2] = tz + q.z;
                // Offset from the rotated block centre, which render scales by ex and ey.
                off[ci] = q.x - c.x; off[ci + 1] = q.y - c.y; off[ci + 2] = q.z - c.z;
                uv[(quads * 4 + v) * 2] = quad.uv[v * 2];
                uv[(quads * 4 + v) * 2 + 1] = quad.uv[v * 2 + 1];
                // Without rest data, a quad falls back to its flat colour and the block's home
                // light.
                rcol[quads * 4 + v] = lv != null ? lv[v] : col;
                rlight[quads * 4 + v] = lv != null ? lv[4 + v] : flat;
                rself[quads * 4 + v] = Packed.scaleRGB(own != null ? own[v] : col, shade);
            }
            tint[quads] = col; block[quads] = i;
            // last-element dedupe
            if (members.isEmpty() || members.getInt(members.size() - 1) != i) members.add(i);
            dir[quads] = (byte) quad.shade; emission[quads] = (byte) quad.emission;
            // culled marks quads without rest data; render gives them a rest weight of 0.
            culled[quads] = lv == null; quads++;
        }

        boolean allLooked() {
            boolean[] lk = fall.looked;
            // A group with no members counts as fully looked.
            for (int i = 0; i < members.size(); i++) if (!lk[members.getInt(i)]) return false;
            return true;
        }

        @Override
        public void render(Matrix4f m, VertexConsumer vc) {
            // Elapsed time is added to ClientFalls.spent at the end.
            long t0 = System.nanoTime();
            Vector3f c = new Vector3f();
            float[] nr = fall.normals, sh = fall.shade; int[] lights = fall.light;
            // Snapshots the fields, so one call uses one consistent set of values.
            float gx = ex, gy = ey, rw = w, lw = fall.lieW;
            int[] lc = lw > 0 ? lcol : null;
            // The lie offsets apply only when this group has them and lieW is positive.
            boolean snap = lw > 0 && to != null;
            Vector3f tv = new Vector3f();
            float[] ls = fall.lieShade;
            // Iris gets each block's id and cell around its quads
            Object2IntMap<BlockState> ids = IrisCompat.applies(vc) ? IrisCompat.ids() : null;
            // Block index of the open IrisCompat bracket, or -1.
            int open = -1;
            // Loose leaves are lifted more under a shader pack, less when the mod checked by id is
            // loaded, and not at all otherwise.
            float looseLift = IrisCompat.active() ? LOOSE_LIFT_PACK : Platform.get().isModLoaded("sodium") ? LOOSE_LIFT_SODIUM : 1f;
            boolean[] lk = fall.look ? fall.looked : null;
            for (int qi = 0; qi < quads; qi++) {
                // Blocks that Looks drew this frame are skipped.
                if (lk != null && lk[block[qi]]) continue;
                // Opens a new bracket whenever the block changes; a block's quads are consecutive,
                // so each block gets one bracket.
                if (ids != null && block[qi] != open) {
                    if (open >= 0) IrisCompat.end(vc);
                    open = block[qi];
                    BlockState st = fall.states[open];
                    m.transformPosition(fall.cx[open], fall.cy[open], fall.cz[open], c);
                    IrisCompat.begin(vc, ids.getOrDefault(st, -1),
                            st.m_60791_(), Mth.m_14143_(c.x), Mth.m_14143_(c.y), Mth.m_14143_(c.z));
                }
                int d = dir[qi];
                int current = lights[block[qi]];
                // Packed light splits into its low and high 16 bits.
                int pu = current & 0xffff, pv = current >>> 16;
                float nx = nr[d * 3], ny = nr[d * 3 + 1], nz = nr[d * 3 + 2];
                // Culled quads use weight 0, so they keep the block's own colour and current
                // light.
                float qw = culled[qi] ? 0 : rw;
                float lift = loose[qi] ? looseLift : 1f;
                for (int v = 0; v < 4; v++) {
                    int i = (qi * 4 + v) * 3, u = (qi * 4 + v) * 2, rv = qi * 4 + v;
                    // blend between the block's own colour/current light and the rest bake by the rest weight
                    int col, li;
                    if (qw >= 1) { col = rcol[rv]; li = rlight[rv]; }
                    else {
                        col = qw <= 0 ? rself[rv] : Packed.srgbLerp(qw, rself[rv], rcol[rv]);
                        int rl = rlight[rv];
                        // Each half is lerped by qw: block light 0 toward a rest value of 240 at
                        // qw 0.5 gives 120.
                        li = Math.round(pu + ((rl & 0xffff) - pu) * qw)
                                | Math.round(pv + ((rl >>> 16) - pv) * qw) << 16;
                    }
                    // then toward the lying form's matched corner by the lie weight
                    if (lc != null && lc[rv] != 0) {
                        col = Packed.srgbLerp(lw, col, lc[rv]);
                        int ll = llight[rv];
                        li = Math.round((li & 0xffff) + ((ll & 0xffff) - (li & 0xffff)) * lw)
                                | Math.round((li >>> 16) + ((ll >>> 16) - (li >>> 16)) * lw) << 16;
                    }
                    // Block light is raised to at least the quad's emission, keeping sky light.
                    if (emission[qi] > 0) li = Packed.light(Math.max(Packed.block(li), emission[qi]), Packed.sky(li));
                    float tu = uv[u], tw = uv[u + 1];
                    // Matched corners take the lying UVs outright rather than blending them.
                    if (snap && lc[rv] != 0) { tu = luv[u]; tw = luv[u + 1]; }
                    // x and z offsets use ex and y uses ey: ex = -0.5 pulls a corner halfway to
                    // the centre.
                    float px = pos[i] + gx * off[i];
                    float py = pos[i + 1] + gy * off[i + 1];
                    float pz = pos[i + 2] + gx * off[i + 2];
                    float shd = sh[d];
                    if (snap) {
                        // The world-space lie offset, scaled by lw, is turned back into model
                        // space by the inverse pose.
                        inv.transformDirection(to[i] * lw, to[i + 1] * lw, to[i + 2] * lw, tv);
                        px += tv.x; py += tv.y; pz += tv.z;
                        shd += (ls[d] - shd) * lw;
                    }
                    // Face shade times the loose lift scales the colour's RGB.
                    int argb = Packed.scaleRGB(col, shd * lift);
                    vc.m_252986_(m, px, py, pz)
                            .m_6122_(argb >> 16 & 0xff, argb >> 8 & 0xff, argb & 0xff, argb >>> 24)
                            .m_7421_(tu, tw).m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(li).m_5601_(nx, ny, nz).m_5752_();
                }
            }
            // Closes the last bracket left open by the loop.
            if (open >= 0) IrisCompat.end(vc);
            // Accumulates this call's render time into the shared counter.
            ClientFalls.spent += System.nanoTime() - t0;
        }
    }

}
