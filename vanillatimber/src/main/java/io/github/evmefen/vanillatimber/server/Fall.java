/*
 * Runs one tree's fall on the server, one tick per step() call. The constructor prepares
 * everything in advance: it builds the Timeline, assigns each part a landing ring, reserves
 * resting cells and rolls the loot into per-ring, leaf and per-part buckets. Each step then does
 * the work in a fixed order. It removes blocks on the first two steps, sends packets, spawns
 * displays once, runs ring pops and landings, fires timeline events, then moves and poses the
 * displays. The shown array, the drop lists and the counters are shared across these methods, and
 * lists are cleared as their items go out. finish(), abort() and instantly() close the fall by
 * dropping what is left, replanting and releasing the chunk hold.
 */
package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.core.Landing;
import io.github.evmefen.vanillatimber.core.Layout;
import io.github.evmefen.vanillatimber.core.LegacyLight;
import io.github.evmefen.vanillatimber.core.Rig;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.net.TreeFall;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One felling, from the first tick to the last.
 */
public final class Fall {
    /**
     * Block-update flags passed by remove() when it clears the tree's own blocks; put() passes 3
     * instead when it places landed blocks.
     */
    static final int STRICT = 50;

    /** Pop keyframes: step, offset along the bearing (x10000), y offset, width, height, ticks. */
    static final int[][] POP = {{1, -125, 150, 1250, 700, 3}, {4, 100, -225, 800, 1450, 1}, {5, 500, 500, 0, 0, 2}};

    /**
     * Passed to TreeFall.of so each packet carries this fall's id.
     */
    public final int id;
    final ServerLevel level;
    public final Tree tree;
    public final Timeline tl;
    /**
     * True when the STYLE config is 1; handed to both the Timeline and the packet so they agree on
     * the style.
     */
    public final boolean poof;

    /**
     * Current step. It starts at -1 because step() increments first, so the first call handles
     * step 0. holds() and abort() read n >= 1 as "the part blocks are already gone".
     */
    public int n = -1;

    /**
     * Sum of stack sizes passed through drop(), counted whether the items scatter or go to the
     * cutter.
     */
    public int dropped;
    /** Items rolled out of the parts, with and without a bed to land in. */
    public int rolled;
    /** Rolled items, by item id. */
    public final Map<String, Integer> loot = new TreeMap<>();
    /**
     * Number of packets sent by send(); a packet reused for a second viewer still counts again.
     */
    public int payloads;
    /**
     * Item count from landing parts whose block was placed; these items are recorded in the
     * pending record instead of being dropped.
     */
    public int placed;
    /**
     * Count of log parts placed by land(); landedLeaves counts leaf parts the same way.
     */
    public int landedLogs;
    public int landedLeaves;
    /**
     * Nanoseconds; chopMs() divides by 1e6.
     */
    long chopNs;
    /**
     * One slot per step from 0 to tl.end when Falls.timed() is on, otherwise null; frameMs()
     * returns NaN for the null case.
     */
    final long[] stepNs;
    /** Called after every step when set. */
    public static volatile java.util.function.Consumer<Fall> probe;
    /**
     * Landing parts whose placement was refused or had no cell; their loot moves into their ring's
     * drops.
     */
    public int landFailed;

    /**
     * Used to roll the loot, in the open() placement check, and as the target when drops go to the
     * player.
     */
    final ServerPlayer cutter;
    /**
     * Pivot x in blocks; tree.px() is stored in thousandths, so 12500 becomes 12.5. y0 and z are
     * converted the same way.
     */
    final double x;
    final double y0;
    final double z;
    /**
     * Negative half of tree.hw() in blocks, given to Fx.local as the sideways offset of ring drop
     * points.
     */
    final double lz;
    /**
     * Half of rs + h in blocks: with rs 2 and h 10, (12 * 500) / 1000.0 gives 6.0.
     */
    final double cy;
    /**
     * 45% of cw, rounded down in integer thousandths before converting: cw 1000 gives 9000 / 20 =
     * 450, then 0.45.
     */
    final double cr;
    final float yaw;
    final ParticleOptions leafParticle;
    /**
     * The chunk containing the pivot; it decides whose packets and viewers count, and which chunk
     * is held.
     */
    final ChunkPos chunk;

    /** This trunk's bearing as a quaternion, fixed for the whole fall. */
    private final Quaternionf right;
    /** Log drops by ring. */
    private final List<ItemStack>[] ringDrops;
    /** Drops of leaves that do not land. */
    private final List<ItemStack> leafDrops = new ArrayList<>();
    /** Per ring, whether its logs land as blocks. */
    private final boolean[] landed;
    /** Per part, the ring it lands with, or -1. */
    private final int[] landRing;
    /**
     * Per part, the rolled loot of a landing part, else null. It is recorded when the part lands,
     * moved to ringDrops when landing fails, or dropped by finish() if the part was never
     * resolved.
     */
    private final List<List<ItemStack>> partLoot = new ArrayList<>();
    /**
     * Per part, set once land() has handled it, so finish() does not drop the same loot a second
     * time.
     */
    private final boolean[] resolved;
    /** Cells a bed succeeded in reserving, kept so placement can't double-book. */
    private final LongOpenHashSet takenCells = new LongOpenHashSet();
    // Icon pool: one display per part, indexed the same way as tree.parts().
    // A null entry is a part that has not spawned or has already been retired.
    private final Display.BlockDisplay[] shown;
    /**
     * Eased block light per display as a float; ls holds sky light, and lit holds the packed value
     * last sent.
     */
    private final float[] lb;
    private final float[] ls;
    /**
     * spawn() sets this to -1 so the first light() call is compared against a value no packed
     * light should equal.
     */
    private final int[] lit;
    /**
     * The tree's original block positions as packed longs, built in spawn(). pose() does not
     * sample light inside these cells.
     */
    private LongOpenHashSet cells;

    /**
     * Per ring, set on the ring's first pop tick. From then on pose() leaves that ring's log
     * displays to the POP keyframes.
     */
    private final boolean[] popping;
    /**
     * Per ring, the residual pitch captured when its pop starts; the keyframe offsets are rotated
     * by it.
     */
    private final double[] popRes;

    /**
     * Lowest and highest ring index over all parts. Both start from 0, so kn <= 0 <= kt, and
     * per-ring arrays are indexed by k - kn.
     */
    private final int kn;
    private final int kt;
    /**
     * Per-ring origins filled by Rig.origins on each full pose and read by Rig.corner.
     */
    private final double[] oy;
    private final double[] oz;

    /**
     * Scratch output of Rig.corner, shared by pose(), Pose.centre() and lieDeltas(). lieDeltas()
     * reads it right after centre() has written it.
     */
    private final double[] corner = new double[3];
    /**
     * Last pose inputs: pitch, bend, gx, gy, gz, lx, lz. A NaN in slot 0 never equals anything, so
     * it forces the next pose() to recompute.
     */
    private final double[] sent = new double[7];
    /** Residual of the pose last sent, for the pop keyframes. */
    private double sentRes;
    /**
     * NaN, so the first move() comparison fails and the displays are placed.
     */
    private double lastY = Double.NaN;
    private float lastRot = Float.NaN;
    private boolean spawned;
    private final Knock knock;
    /**
     * Pending record opened at step 1 by owe() and closed by finish(); while it is set, every drop
     * and placed stack is reported to it.
     */
    private Pending.Entry owed;
    /** Radius of the chunk hold; -1 when none. */
    private int held = -1;
    /** Players who have had the packet sent. */
    private final Set<UUID> sentTo = new HashSet<>();
    /** Last built packet, reused while its step matches. */
    private TreeFall payload;
    /** Inset state of the last applied pose. */
    private boolean insetSent;
    /** Lie progress applied last tick; corners move only when this moves. */
    private double lieSent;
    /** Per part, resting corner minus settled-up corner. */
    private float[][] lieDelta;
    /** Pitch left to turn to lie flat, in degrees. */
    private double lieTurn;
    /** Rotation that snaps a landing leaf onto the block axes. */
    private Quaternionf leafSwap;

    /** Logs why landing parts find no cell or are refused. */
    public static boolean debugLand =
            Boolean.getBoolean("vanilla_timber.selftest.debugland")
            || System.getProperty("vanilla_timber.selftest") != null;

    /**
     * Construction order matters. landRing must be filtered before reserve() runs, and reserve()
     * may unland leaves, which in turn decides whether a part's loot goes to partLoot, leafDrops
     * or ringDrops. When drops is false no loot is rolled and every partLoot entry stays null.
     */
    Fall(int id, ServerLevel level, Tree tree, ServerPlayer cutter, ItemStack tool, boolean drops, boolean[] land) {
        this.id = id;
        this.level = level;
        this.tree = tree;
        this.cutter = cutter;
        this.poof = Config.get(Config.Key.STYLE) == 1;
        this.tl = new Timeline(tree.spec(), tree.logRings(), land, poof);
        this.landed = tl.landed;
        // Sized tl.end + 1 so every step index from 0 to tl.end has a slot.
        stepNs = Falls.timed() ? new long[tl.end + 1] : null;

        x = tree.px() / 1000.0;
        y0 = tree.py() / 1000.0;
        z = tree.pz() / 1000.0;
        yaw = (float) tree.yaw();
        lz = -tree.hw() / 1000.0;
        cy = (tree.spec().rs() + tree.spec().h()) * 500 / 1000.0;
        cr = tree.cw() * 9 / 20 / 1000.0;
        leafParticle = Fx.leafParticle(tree.leaf());
        chunk = new ChunkPos(BlockPos.m_274561_(x, y0, z));
        // Only y and w are set, giving a rotation about the vertical axis chosen by the bin.
        right = new Quaternionf(0.0, Layout.qs(tree.bin()), 0.0, Layout.qc(tree.bin()));

        int km = tree.spec().km();
        // One list per ring 0..km, so a ring index can be used directly as the array index.
        ringDrops = new List[km + 1];
        for (int k = 0; k <= km; k++) ringDrops[k] = new ArrayList<>();
        popping = new boolean[km + 1];
        popRes = new double[km + 1];

        shown = new Display.BlockDisplay[tree.parts().size()];
        lb = new float[shown.length];
        ls = new float[shown.length];
        lit = new int[shown.length];

        // Scans every part's ring to size the per-ring origin arrays.
        int lo = 0, hi = 0;
        for (var p : tree.parts()) {
            lo = Math.min(lo, p.k());
            hi = Math.max(hi, p.k());
        }
        kn = lo;
        kt = hi;

        this.landRing = landRings(tree, landed);
        for (int i = 0; i < landRing.length; i++) {
            var p = tree.parts().get(i);
            // A leaf part whose block is not a LeavesBlock and fails the state check at its own
            // position is taken out of landing, so its loot later goes to leafDrops.
            if (landRing[i] >= 0 && p.leaf() && !(p.state().m_60734_() instanceof LeavesBlock)
                    && !p.state().m_60838_(level, p.pos())) {
                landRing[i] = -1;
            }
        }
        reserve();
        resolved = new boolean[landRing.length];

        int idx = -1;
        for (var part : tree.parts()) {
            idx++;
            partLoot.add(null);
            if (!drops) continue;
            // Rolls the part's drops with the cutter and tool, and tallies their counts into
            // rolled and the per-item loot map before routing them.
            List<ItemStack> loot = Block.m_49874_(part.state(), level, part.pos(),
                level.m_7702_(part.pos()), cutter, tool);
            for (ItemStack st : loot) {
                rolled += st.m_41613_();
                this.loot.merge(
                        BuiltInRegistries.f_257033_.m_7981_(st.m_41720_()).toString(),
                        st.m_41613_(), Integer::sum);
            }
            // Landing parts keep their own loot. Other leaves share leafDrops, and other logs go
            // to their ring's list, which empties when that ring's RING event fires.
            if (landRing[idx] >= 0) partLoot.set(idx, loot);
            else if (part.leaf()) leafDrops.addAll(loot);
            else ringDrops[part.k()].addAll(loot);
        }

        oy = new double[kt - kn + 1];
        oz = new double[kt - kn + 1];
        sent[0] = Double.NaN;

        // Created last because Knock receives this fully set-up fall.
        knock = new Knock(this);
    }

    /**
     * Reserves a resting cell for every landing part, logs first, then leaves.
     * A leaf that finds no cell stops landing.
     */
    private void reserve() {
        // Returns early when nothing lands, leaving logCell null; land() and pose() treat a null
        // logCell as "no reservations".
        boolean any = false;
        for (int r : landRing) any |= r >= 0;
        if (!any) return;

        // The pose at tl.end is where the parts come to rest.
        var rest = new Pose(tl.end);
        // Lets cells the tree stands in count as free, since those blocks are removed at step 1,
        // before any landing.
        own = new LongOpenHashSet();
        for (var p : tree.parts()) own.add(p.pos().m_121878_());
        // Reserved resting cell per part, or Long.MIN_VALUE.
        logCell = new long[landRing.length];
        Arrays.fill(logCell, Long.MIN_VALUE);

        // Logs are placed first and may shift to a nearby free cell. Leaves run second and get
        // only their exact cell, so a log never loses its spot to a leaf.
        for (int pass = 0; pass < 2; pass++) {  // 0: logs, 1: leaves
            for (int i = 0; i < landRing.length; i++) {
                var p = tree.parts().get(i);
                if (landRing[i] < 0 || p.leaf() != (pass == 1)) continue;
                double[] e = rest.centre(p);
                var at = p.leaf()
                        ? BlockPos.m_274561_(e[0], e[1], e[2])
                        : nearestFree(e[0], e[1], e[2], rest.axis);
                // at is null when nearestFree found nothing within reach.
                if (at != null && free(at)) {
                    logCell[i] = at.m_121878_();
                    takenCells.add(at.m_121878_());
                } else {
                    if (debugLand)
                        Timber.LOG.info("[land] {} {} has no resting cell ({}): it {}",
                                p.leaf() ? "leaf" : "log", p.pos(), at, p.leaf() ? "bursts" : "drops");
                    // A log without a cell keeps its landing ring. land() then finds
                    // Long.MIN_VALUE, counts a failure and moves its loot to the ring's drops.
                    if (p.leaf()) landRing[i] = -1;
                }
            }
        }
        // Cleared so later free() calls no longer treat the tree's old cells as free.
        own = null;
    }

    /**
     * One ring per part, or -1. Logs take their own ring when it lands; leaves
     * get theirs from {@link Landing#leafRings}.
     */
    private static int[] landRings(Tree tree, boolean[] landed) {
        // Parts failing the state check are skipped and stay -1. A log takes its own ring k only
        // when landed[k] is set, with k checked against the array length first.
        var parts = tree.parts();
        int[] out = new int[parts.size()];
        Arrays.fill(out, -1);
        List<Integer> logs = new ArrayList<>();
        List<Integer> leaves = new ArrayList<>();
        for (int i = 0; i < out.length; i++) {
            var p = parts.get(i);
            if (p.state().m_60795_()) continue;
            if (p.leaf()) leaves.add(i);
            else if (p.k() < landed.length && landed[p.k()]) {
                out[i] = p.k();
                logs.add(i);
            }
        }
        // With no landing logs or no leaves there is nothing to pair, so every leaf stays at -1.
        if (logs.isEmpty() || leaves.isEmpty()) return out;

        // Packs each landing log's tx, wy, tz and ring into parallel arrays for Landing.leafRings.
        int[] gx = new int[logs.size()];
        int[] gy = new int[gx.length];
        int[] gz = new int[gx.length];
        int[] gk = new int[gx.length];
        for (int j = 0; j < gx.length; j++) {
            var p = parts.get(logs.get(j));
            gx[j] = p.tx();
            gy[j] = p.wy();
            gz[j] = p.tz();
            gk[j] = p.k();
        }
        int[] lx = new int[leaves.size()];
        int[] ly = new int[lx.length];
        int[] lz = new int[lx.length];
        for (int j = 0; j < lx.length; j++) {
            var p = parts.get(leaves.get(j));
            lx[j] = p.tx();
            ly[j] = p.wy();
            lz[j] = p.tz();
        }
        // The result runs parallel to the leaves list, one ring or -1 per leaf.
        int[] r = Landing.leafRings(lx, ly, lz, gx, gy, gz, gk);
        for (int j = 0; j < r.length; j++) out[leaves.get(j)] = r[j];
        return out;
    }

    /** Opens the pending record of every drop not yet handed out. */
    private void owe() {
        // Gathers every stack not yet handed out, including the landing parts' loot, for the
        // pending record. It runs at step 1, after all loot is routed.
        List<ItemStack> left = new ArrayList<>();
        for (var l : ringDrops) left.addAll(l);
        left.addAll(leafDrops);
        for (var l : partLoot) if (l != null) left.addAll(l);
        owed = Pending.open(level, x, y0, z, left);
    }

    /** Keeps the chunks around the fall loaded, with a radius by tree height. */
    void hold() {
        // The hold radius follows tree height; unhold() releases the same radius.
        held = Hold.radius(tree.spec().h());
        Hold.add(level, chunk, held);
    }

    private void unhold() {
        // -1 means no hold, so a second release does nothing.
        if (held < 0) return;
        Hold.release(level, chunk, held);
        held = -1;
    }

    /** Discards every display and releases the chunk hold. */
    void forget() {
        for (int i = 0; i < shown.length; i++) if (shown[i] != null) discard(i);
        unhold();
    }

    /** Whether pos is one of the parts, while their blocks have not been removed yet. */
    boolean holds(BlockPos pos) {
        // Before step 1 the blocks still stand, so this scans every part's position; afterwards it
        // always answers false.
        if (n >= 1) return false;
        for (var p : tree.parts()) if (p.pos().equals(pos)) return true;
        return false;
    }

    /** Advances one tick and reports whether the trunk is finished. */
    boolean step() {
        // Step 0 removes only the anchor, without a state check. Step 1 removes every other part,
        // but only where the block kind still matches what was read.
        n++;
        if (n == 0) {
            if (tree.anchor() != null) remove(tree.anchor(), null);
        } else if (n == 1) {
            for (var p : tree.parts()) {
                if (p.pos().equals(tree.anchor())) continue;
                remove(p.pos(), p.state());
            }
            // Neighbours are settled after all blocks are gone, and owe() runs after routing so
            // the record sees every drop.
            settle();
            owe();
        }

        // Packets go out before the displays spawn, and spawn() happens once, the first time a
        // chunk viewer is not hidden.
        send();
        if (!spawned && vanillaViewer()) spawn();

        // Pops and landings run before the events and the pose, so discarded displays are not
        // posed this tick.
        pops();
        // At the leaves-gone step, leaf displays that do not land disappear; landing leaves stay.
        if (n == tl.leavesGone) {
            for (int i = 0; i < shown.length; i++) {
                if (shown[i] == null || !tree.parts().get(i).leaf()) continue;
                if (landRing[i] < 0) discard(i);
            }
        }

        Vec3 at = new Vec3(x, y0 + tl.dy[n], z);
        // Pitch is stored in hundredths of a degree: 4500 is 45.0.
        double pitch = tl.p[n] / 100.0;
        for (Timeline.Event e : tl.eventsAt(n)) fire(e, at, pitch);

        move(at, pitch);
        pose(pitch);
        knock.step(n);

        // finish() runs in the same call as step tl.end, and the probe sees the finished state.
        boolean done = n >= tl.end;
        if (done) finish(at);
        Consumer<Fall> pr = probe;
        if (pr != null) pr.accept(this);
        return done;
    }

    /** Removes the tree at once and drops everything at the pivot. */
    void instantly() {
        // Blocks are removed and drops scatter widely at the pivot. The pending record is never
        // opened, and n jumps to tl.end.
        for (var p : tree.parts()) remove(p.pos(), p.state());
        settle();
        Vec3 at = new Vec3(x, y0, z);
        Fx.instant(level, this, at);
        Vec3 p = at.m_82520_(0, 0.5, 0);
        for (var ring : ringDrops) {
            for (var s : ring) drop(s, p, false);
            ring.clear();
        }
        for (var s : leafDrops) drop(s, p, false);
        leafDrops.clear();
        Replant.plant(this);
        n = tl.end;
    }

    /** Ends the fall early, removing the blocks first if that had not happened yet. */
    void abort() {
        // Blocks are removed only if step 1 has not run yet; finish() then drops everything at the
        // pivot.
        if (n < 1) {
            for (var p : tree.parts()) remove(p.pos(), p.state());
            settle();
        }
        finish(new Vec3(x, y0, z));
    }

    /** Wakes nearby leaves and breaks watched blocks that can no longer survive. */
    private void settle() {
        // A watched position that fails both the emptiness check and the survival check is broken
        // through the level with the true flag.
        wake();
        for (var q : tree.watch()) {
            var s = level.m_8055_(q);
            if (!s.m_60795_() && !s.m_60710_(level, q)) level.m_46961_(q, true);
        }
    }

    /** Schedules a tick for every leaf block next to a part. */
    private void wake() {
        // Schedules a one-tick update for each LeavesBlock among the six neighbours of every part.
        var q = new BlockPos.MutableBlockPos();
        for (var p : tree.parts()) {
            for (var d : Direction.values()) {
                var s = level.m_8055_(q.m_122159_(p.pos(), d));
                if (s.m_60734_() instanceof LeavesBlock) {
                    level.m_186460_(q.m_7949_(), s.m_60734_(), 1);
                }
            }
        }
    }

    private void remove(BlockPos pos, BlockState expect) {
        var s = level.m_8055_(pos);
        // Compares only the block, not the full state, so a changed state of the same block is
        // still removed.
        if (expect != null && s.m_60734_() != expect.m_60734_()) return;
        // A state that carries the wet property set to true is replaced with the first default
        // state, any other with the second.
        var wet = s.m_61138_(BlockStateProperties.f_61362_) && s.m_61143_(BlockStateProperties.f_61362_);
        level.m_7731_(pos, wet ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), STRICT);
    }

    private boolean vanillaViewer() {
        // True as soon as any player tracking the pivot chunk is not hidden by Viewers.
        for (var p : level.m_7726_().f_8325_.m_183262_(chunk, false)) if (!Viewers.hidden(p)) return true;
        return false;
    }

    /** Sends the fall to local viewers of the chunk that have not had it yet. */
    private void send() {
        // Each local viewer that can receive the packet gets it once, tracked by UUID. The packet
        // is rebuilt only when the step changes, so viewers joining on the same tick share one.
        for (var p : level.m_7726_().f_8325_.m_183262_(chunk, false)) {
            if (!Viewers.local(p)) continue;
            if (sentTo.contains(p.m_20148_())) continue;
            if (!TreeFall.canSend(p)) continue;
            sentTo.add(p.m_20148_());
            if (payload == null || payload.step() != n) {
                payload = TreeFall.of(id, tree, n, landed, landRing, poof);
            }
            payload.send(p);
            payloads++;
        }
    }

    /**
     * Spawns up to DISPLAY_CAP displays, logs first, at the current pivot and rotation. Parts
     * already gone by this step are skipped. For example, a landing part whose landing step is 40
     * is skipped when spawning at step 41.
     */
    private void spawn() {
        spawned = true;

        cells = new LongOpenHashSet(tree.parts().size());
        for (var p : tree.parts()) cells.add(p.pos().m_121878_());
        int bin = tree.bin();
        int ox = Layout.ox(bin);
        int oz = Layout.oz(bin);
        int budget = Config.get(Config.Key.DISPLAY_CAP);
        float rot = (float) Rig.step(tl.p[n] / 100.0);
        var id = new Quaternionf();
        for (int pass = 0; pass < 2; pass++) {  // logs first, then leaves, if the cap cuts
            for (int i = 0; i < shown.length && budget > 0; i++) {
            var p = tree.parts().get(i);
            if (p.leaf() == (pass == 0) || p.state().m_60795_()) continue;
            int at = landRing[i];
            boolean gone = at >= 0 ? n > tl.landTick()
                    : p.leaf() ? n >= tl.leavesGone && tl.leavesGone >= 0
                    : tl.popTick[p.k()] >= 0 && n >= tl.popTick[p.k()];
            if (gone) continue;
            budget--;
            // The rest offset shifts the part by the bin's ox and oz and lowers it by 3
            // thousandths. It also scales it to 1.006, slightly over a full block.
            var rest = Displays.of((p.tx() + ox) / 1000.0, (p.wy() - 3) / 1000.0,
                (p.tz() + oz) / 1000.0, id, 1.006, 1.006, 1.006, right);
            shown[i] = Displays.spawn(level, p.state(), x, y0 + tl.dy[n], z, yaw, rot, rest);
            // Easing by 1 sets the light straight to the target, and lit = -1 makes sure the first
            // value is sent.
            lit[i] = -1;
            light(i, p.pos(), 1f);
        }
        }
        // Recorded so move() skips this tick, since the displays were spawned at exactly this
        // place.
        lastY = y0 + tl.dy[n];
        lastRot = rot;
        // Force a full pose on the next call.
        if (n > 0) sent[0] = Double.NaN;
    }

    private void discard(int i) {
        shown[i].m_146870_();
        shown[i] = null;
    }

    /**
     * Each non-landing ring pops from its popTick. u counts steps from 1 at that tick; POP
     * keyframes fire at u 1, 4 and 5, and u 7 discards the ring's log displays. Example: popTick
     * 20 at step 23 gives u 4, which applies offset 100, y −225 and width 800 by height 1450 over
     * 1 tick.
     */
    private void pops() {
        int bin = tree.bin();
        // Sum and difference of the bin's cos and sin; they turn the keyframe's bearing offset
        // into x and z.
        int pc = Layout.cos(bin) + Layout.sin(bin);
        int mc = Layout.cos(bin) - Layout.sin(bin);

        for (int k = 0; k < popping.length; k++) {
            int nk = tl.popTick[k];
            // Landing rings place their blocks at the landing step and discard their displays two
            // steps later.
            if (landed[k]) {
                if (n == tl.landTick()) land(k);
                if (n == tl.landTick() + 2) {
                    for (int i = 0; i < shown.length; i++) {
                        if (shown[i] != null && landRing[i] == k) discard(i);
                    }
                }
                continue;
            }
            if (nk < 0 || n < nk) continue;
            int u = n - nk + 1;

            // Freezes the residual pitch of the last pose for the whole pop.
            if (u == 1) { popping[k] = true; popRes[k] = sentRes; }

            if (u == 7) {
                for (int i = 0; i < shown.length; i++) {
                    if (shown[i] != null && !tree.parts().get(i).leaf() && tree.parts().get(i).k() == k) {
                        discard(i);
                    }
                }
            } else {
                for (int[] key : POP) {
                    if (key[0] != u) continue;
                    double c = Math.cos(Math.toRadians(popRes[k]));
                    double s = Math.sin(Math.toRadians(popRes[k]));
                    // floorDiv rounds down, so −8.8 becomes −9, where / would give −8.
                    int dx = Math.floorDiv(key[1] * pc, 10000);
                    int dz = Math.floorDiv(key[1] * mc, 10000);
                    var left = new Quaternionf().rotationX((float) Math.toRadians(popRes[k]));
                    for (int i = 0; i < shown.length; i++) {
                        var p = tree.parts().get(i);
                        if (shown[i] == null || p.leaf() || p.k() != k) continue;
                        double qx = p.tx() + dx, qy = p.wy() + key[2], qz = p.tz() + dz;
                        // The keyframe point (qy, qz) is rotated about x by the frozen residual.
                        // Width scales x and z, height scales y, and key[5] is the interpolation
                        // time; the last keyframe shrinks to zero size.
                        Displays.pose(shown[i], Displays.of(qx / 1000.0,
                                (qy * c - qz * s) / 1000.0, (qy * s + qz * c) / 1000.0,
                            left, key[3] / 1000.0, key[4] / 1000.0, key[3] / 1000.0, right), key[5]);
                    }
                }
            }
        }
    }

    /**
     * Places ring k's landing parts at their reserved cells, logs first and then leaves. Each part
     * is marked resolved exactly once.
     */
    private void land(int k) {
        var pose = new Pose(tl.end);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < landRing.length; i++) {
                var p = tree.parts().get(i);
                if (landRing[i] != k || resolved[i] || p.leaf() != (pass == 1)) continue;
                resolved[i] = true;
                var st = p.state();
                // A log lying at 45° or more takes the fall axis if its state has an axis
                // property.
                if (!p.leaf() && pose.lying && st.m_61138_(BlockStateProperties.f_61365_)) {
                    st = st.m_61124_(BlockStateProperties.f_61365_, pose.axis);
                }
                // Leaves with that boolean property have it cleared before being placed.
                if (p.leaf() && st.m_61138_(LeavesBlock.f_54419_)) {
                    st = st.m_61124_(LeavesBlock.f_54419_, false);
                }
                // Placement needs a reserved cell and a put() that passes the open() recheck,
                // because the world may have changed since reservation.
                boolean ok = logCell != null && logCell[i] != Long.MIN_VALUE && put(BlockPos.m_122022_(logCell[i]), st, p.leaf());
                if (!ok) {
                    if (debugLand) {
                        BlockPos at = logCell != null && logCell[i] != Long.MIN_VALUE
                                ? BlockPos.m_122022_(logCell[i]) : null;
                        Timber.LOG.info(
                                "[land] part {} leaf={} refused at {}: taken {} state {} tree cell {}",
                                p.pos(), p.leaf(), at,
                                at != null && takenCells.contains(at.m_121878_()),
                                at == null ? null : level.m_8055_(at),
                                at != null && cells != null && cells.contains(at.m_121878_()));
                    }
                    landFailed++;
                    var loot = partLoot.get(i);
                    // The loot of a refused part joins ring k's drops; it goes out with a later
                    // RING or POOF event or in finish().
                    if (loot != null) ringDrops[k].addAll(loot);
                } else {
                    if (p.leaf()) landedLeaves++;
                    else landedLogs++;
                    var loot = partLoot.get(i);
                    // Placed parts hand out no items; their loot is counted and recorded in the
                    // pending record instead.
                    if (loot != null) for (var stack : loot) {
                        placed += stack.m_41613_();
                        if (owed != null) owed.drop(stack);
                    }
                }
            }
        }
    }

    /**
     * Snapshot of timeline frame f: the residual pitch beyond the entity rotation, the per-ring
     * origins, the entity orientation, and whether the trunk lies flat (|pitch| >= 45).
     */
    private final class Pose {
        final double res;
        final double gy;
        final double top;
        final int f;
        final double[] loy = new double[kt - kn + 1];
        final double[] loz = new double[kt - kn + 1];
        final Quaternionf left;
        final Quaternionf orient;
        final Direction.Axis axis;
        final boolean lying;

        Pose(int frame) {
            f = frame;
            double pitch = tl.p[f] / 100.0;
            double rot = Rig.step(pitch);
            res = pitch - rot;
            gy = tl.gy[f] / 1000.0;
            Rig.origins(res, tl.bn[f] / 100.0, gy, tree.spec().h(), kn, kt, loy, loz);
            left = new Quaternionf().rotationX((float) Math.toRadians(res));
            orient = new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(rot), 0);
            // X when the bin's sine outweighs its cosine, else Z; this is the axis landed logs
            // take.
            axis = Math.abs(Layout.sin(tree.bin())) > Math.abs(Layout.cos(tree.bin())) ? Direction.Axis.X : Direction.Axis.Z;
            lying = Math.abs(pitch) >= 45.0;
            top = y0 + tl.dy[f];
        }

        /**
         * World centre of a part's display at frame f. The corner is placed in rig space, the
         * unit-cube centre is transformed through the display matrix and then the entity
         * orientation, and the pivot is added. The shared corner array keeps the corner
         * afterwards.
         */
        double[] centre(Tree.Part p) {
            double sx = (p.leaf() ? tl.lx[f] : tl.gx[f]) / 1000.0;
            double sz = (p.leaf() ? tl.lz[f] : tl.gz[f]) / 1000.0;
            Rig.corner(p.tx() / 1000.0, p.wy() / 1000.0, p.tz() / 1000.0,
                p.k(), sx, gy, sz, res, loy[p.k() - kn], loz[p.k() - kn], corner);
            var t = Displays.of(corner[0], corner[1], corner[2], left, sx, gy, sz, right);
            orient.transform(t.m_252783_().transformPosition(0.5f, 0.5f, 0.5f, c));
            return new double[] { x + c.x, top + c.y, z + c.z };
        }

        /**
         * Scratch vector, so one Pose must not be used for overlapping centre() calls.
         */
        private final Vector3f c = new Vector3f();
    }

    /** Rounds a rotation to the nearest axis-aligned one. */
    private static Quaternionf snap(Quaternionf q) {
        var m = q.get(new Matrix3f());
        var r = new Matrix3f().zero();
        boolean[] used = new boolean[3];
        for (int c = 0; c < 3; c++) {
            int best = 0;
            float bv = -1;
            for (int row = 0; row < 3; row++) {
                if (used[row]) continue;
                float v = Math.abs(m.get(c, row));
                if (v > bv) { bv = v; best = row; }
            }
            used[best] = true;
            r.set(c, best, Math.signum(m.get(c, best)));
        }
        return new Quaternionf().setFromNormalized(r);
    }

    /** The tree's own cells, set only while reserving. */
    private LongOpenHashSet own;
    /**
     * Per part, the reserved cell as a packed long, or Long.MIN_VALUE for none. It is null when
     * reserve() returned early.
     */
    private long[] logCell;

    /** Offsets within two blocks, sorted per lookup. */
    private static final int[][] NEAR;
    static {
        var l = new ArrayList<int[]>();
        for (int dy = -2; dy <= 2; dy++)
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) {
                    int d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 > 0 && d2 <= 4) l.add(new int[] { dx, dy, dz });
                }
        NEAR = l.toArray(new int[0][]);
    }

    /**
     * Returns the exact cell if free. Otherwise it tries the NEAR offsets ordered by squared
     * distance from the exact point, with 4.5 added for any offset across the fall line. Example:
     * with fx 0.3, +x costs 0.49 and −x costs 1.69. Along Z, both also get +4.5, so a vertical
     * step of about 1 wins.
     */
    private BlockPos nearestFree(double ex, double ey, double ez, Direction.Axis along) {
        var at = BlockPos.m_274561_(ex, ey, ez);
        if (free(at)) return at;
        // Sorting a copy keeps the shared static table in its base order.
        var order = NEAR.clone();
        // Distance from the exact point, not from the cell centre
        double fx = ex - at.m_123341_() - 0.5;
        double fy = ey - at.m_123342_() - 0.5;
        double fz = ez - at.m_123343_() - 0.5;
        Arrays.sort(order, Comparator.comparingDouble(d ->
                sq(d[0] - fx) + sq(d[1] - fy) + sq(d[2] - fz)
                // Offsets across the fall line cost extra
                + ((along == Direction.Axis.X ? d[2] : d[0]) != 0 ? 4.5 : 0)));
        // null when none of the 32 candidates is free.
        for (var d : order) if (free(at.m_7918_(d[0], d[1], d[2]))) return at.m_7918_(d[0], d[1], d[2]);
        return null;
    }

    private static double sq(double v) { return v * v; }

    /**
     * A cell already taken is never free. During reservation the tree's own cells pass with only
     * the height test, because their blocks are still there at that time.
     */
    private boolean free(BlockPos at) {
        if (takenCells.contains(at.m_121878_())) return false;
        // While reserving, the tree's own cells count as free.
        return (own != null && own.contains(at.m_121878_()) && !level.m_151562_(at.m_123342_()))
            || open(at);
    }

    /**
     * The placement test that put() repeats at landing time, including the check made on behalf of
     * the cutter.
     */
    private boolean open(BlockPos at) {
        return !level.m_151562_(at.m_123342_()) && level.m_46805_(at)
            && level.m_8055_(at).m_247087_() && level.m_7966_(cutter, at);
    }

    private boolean put(BlockPos at, BlockState st, boolean leaf) {
        if (!open(at)) return false;
        var now = level.m_8055_(at);
        if (st.m_61138_(BlockStateProperties.f_61362_)) {
            // The wet property is set from whether the fluid now in the cell matches the one
            // tested, not from the part's original state.
            st = st.m_61124_(BlockStateProperties.f_61362_,
                now.m_60819_().m_192917_(Fluids.f_76193_));
        }
        // takenCells is updated after the placement, so later landings skip this cell.
        level.m_7731_(at, st, 3);
        takenCells.add(at.m_121878_());
        // Landed leaves get a scheduled tick; landed logs are recorded through Placed.addLanded.
        if (leaf) {
            // Let the leaf recompute its distance in its new place.
            if (st.m_60734_() instanceof LeavesBlock) level.m_186460_(at, st.m_60734_(), 1);
        } else {
            Placed.addLanded(level, at);
        }
        return true;
    }

    private boolean ringExists(int k) {
        // Linear scan for any log part in ring k.
        for (var p : tree.parts()) if (!p.leaf() && p.k() == k) return true;
        return false;
    }

    private void fire(Timeline.Event e, Vec3 at, double pitch) {
        switch (e.kind()) {
            case CHOP -> Fx.chop(level, this, at);
            case LAND -> Fx.land(level, this, at);
            case CREAK -> Fx.creak(level, at);
            case CRACK -> Fx.crack(level, this, at);
            case WHOOSH -> Fx.whoosh(level, at);
            case IMPACT -> {
                // Leaf drops scatter over the impact points.
                var points = Fx.impact(level, this, at, pitch);
                // Without impact points, leaf drops fall half a block above the pivot. Otherwise
                // each stack picks a random point and scatters widely.
                if (points.isEmpty()) points.add(at.m_82520_(0, .5, 0));
                for (var s : leafDrops) {
                    var point = points.get(level.m_213780_().m_188503_(points.size()));
                    drop(s, point, false);
                }
                leafDrops.clear();
            }
            case THUD -> Fx.thud(level, at, e.volume(), e.pitch());
            case RING -> {
                // The drop point sits at the middle of the ring along the trunk, offset sideways
                // by lz. The list is cleared so finish() does not drop it again.
                var p = Fx.local(at, pitch, yaw, e.ring() + .5, lz);
                // Only a ring that has logs and is popping gets the pop effect.
                if (ringExists(e.ring()) && popping[e.ring()]) Fx.ringPop(level, this, p, e.pitch());
                for (var s : ringDrops[e.ring()]) drop(s, p, true);
                ringDrops[e.ring()].clear();
            }
            case INHALE -> Fx.inhale(level, at);
            case POOF -> {
                // Every display goes at once.
                for (int i = 0; i < shown.length; i++) if (shown[i] != null) discard(i);
                Fx.poof(level, this, at, pitch);
                // Then every ring's drops, each where its ring was.
                for (int k = 0; k < ringDrops.length; k++) {
                    if (ringDrops[k].isEmpty()) continue;
                    var p = Fx.local(at, pitch, yaw, k + .5, lz);
                    for (var s : ringDrops[k]) drop(s, p, true);
                    ringDrops[k].clear();
                }
            }
        }
    }

    /**
     * The entities are teleported only when the pivot height or the rounded rotation changes; the
     * rest of the pitch lives in the display transforms.
     */
    private void move(Vec3 at, double pitch) {
        float rot = (float) Rig.step(pitch);
        if (at.f_82480_ == lastY && rot == lastRot) return;
        lastY = at.f_82480_;
        lastRot = rot;
        for (var d : shown) if (d != null) d.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, rot);
    }

    /** Per-part resting corners minus the settled-up corners, once. */
    private void lieDeltas() {
        lieDelta = new float[landRing.length][];
        var rest = new Pose(tl.end);
        double pitch = tl.p[tl.end] / 100.0;
        double rot = Rig.step(pitch);
        double flat = Math.round(pitch / 90.0) * 90.0;
        lieTurn = flat - pitch;
        var orient = new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(rot), 0);
        var back = new Quaternionf(orient).conjugate();
        var flatLeft = new Quaternionf().rotationX((float) Math.toRadians(flat - rot));
        var q = new Quaternionf(orient).mul(flatLeft).mul(right).conjugate();
        leafSwap = new Quaternionf(right).mul(snap(q)).mul(new Quaternionf(right).conjugate());
        var m0 = new Vector3f();
        var to = new Vector3f();
        for (int i = 0; i < landRing.length; i++) {
            // Parts with no reserved cell keep a null delta and keep their rest pose while lying.
            if (landRing[i] < 0 || logCell[i] == Long.MIN_VALUE) continue;
            var p = tree.parts().get(i);
            double sx = (p.leaf() ? tl.lx[tl.end] : tl.gx[tl.end]) / 1000.0;
            double sy = tl.gy[tl.end] / 1000.0;
            double sz = (p.leaf() ? tl.lz[tl.end] : tl.gz[tl.end]) / 1000.0;
            // Called for its side effect: it leaves the rest corner in the shared corner array.
            rest.centre(p);
            double cx = corner[0], cy = corner[1], cz = corner[2];
            Displays.of(0, 0, 0, flatLeft, sx, sy, sz, right)
                .m_252783_().transformPosition(.5f, .5f, .5f, m0);
            var at = BlockPos.m_122022_(logCell[i]);
            // The target cell's centre, relative to the pivot and the resting height, is rotated
            // back into the entity frame.
            back.transform(
                (float) (at.m_123341_() + .5 - x),
                (float) (at.m_123342_() + .5 - rest.top),
                (float) (at.m_123343_() + .5 - z), to);
            // Target centre minus the flat box's centre offset minus the rest corner. Adding the
            // whole delta puts the flat box's centre on the cell's centre.
            lieDelta[i] = new float[] {
                (float) (to.x - m0.x - cx), (float) (to.y - m0.y - cy), (float) (to.z - m0.z - cz) };
        }
    }

    /**
     * Poses every live display for this step. It must run after move(), since it reads lastRot
     * from this tick.
     */
    private void pose(double pitch) {
        double gx = tl.gx[n];
        double gy = tl.gy[n];
        double gz = tl.gz[n];
        double lx = tl.lx[n];
        double lz = tl.lz[n];
        double bend = tl.bn[n];
        // Once the fall has settled, landing parts shrink a little about their centre.
        boolean inset = tl.landTick() >= 0 && tl.settled >= 0 && n > tl.settled;
        // The lie fraction stays 0 unless cells were reserved.
        double lie = landRing != null && logCell != null ? tl.lie(n) : 0;

        // Nothing to do when the pose has not changed since the last call.
        if (sent[0] == pitch && sent[1] == bend && sent[2] == gx && sent[3] == gy
                && sent[4] == gz && sent[5] == lx && sent[6] == lz && inset == insetSent
                && lie == lieSent) return;
        insetSent = inset;
        lieSent = lie;
        if (lie > 0 && lieDelta == null) lieDeltas();
        boolean first = Double.isNaN(sent[0]);
        sent[0] = pitch; sent[1] = bend; sent[2] = gx; sent[3] = gy;
        sent[4] = gz; sent[5] = lx; sent[6] = lz;
        // The first call at step 0 only records the inputs, because the displays spawned there
        // already carry that pose.
        if (first && n == 0) return;

        // The pitch the displays carry beyond the entity rotation.
        double res = pitch - Rig.step(pitch);
        sentRes = res;
        Rig.origins(res, bend / 100.0, gy / 1000.0, tree.spec().h(), kn, kt, oy, oz);
        var left = new Quaternionf().rotationX((float) Math.toRadians(res));
        var orient = new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(lastRot), 0);

        var c = new Vector3f();
        var cell = new BlockPos.MutableBlockPos();
        for (int i = 0; i < shown.length; i++) {
            var p = tree.parts().get(i);
            // Logs of popping rings are skipped so the POP keyframes are not overwritten.
            if (shown[i] == null || (!p.leaf() && popping[p.k()])) continue;
            double sx = (p.leaf() ? lx : gx) / 1000.0;
            double sz = (p.leaf() ? lz : gz) / 1000.0;
            double sy = gy / 1000.0;
            Rig.corner(p.tx() / 1000.0, p.wy() / 1000.0, p.tz() / 1000.0,
                p.k(), sx, sy, sz, res, oy[p.k() - kn], oz[p.k() - kn], corner);

            var lq = left;
            var t = Displays.of(corner[0], corner[1], corner[2], left, sx, sy, sz, right);
            // The corner moves linearly along lieDelta and the pitch turns by lieTurn, both scaled
            // by the lie fraction; at 1 both are complete.
            if (lie > 0 && landRing[i] >= 0 && lieDelta[i] != null) {
                // Move toward the reserved cell and turn toward flat by the lie fraction
                var dl = lieDelta[i];
                corner[0] += dl[0] * lie;
                corner[1] += dl[1] * lie;
                corner[2] += dl[2] * lie;
                lq = new Quaternionf().rotationX(
                    (float) Math.toRadians(res + lieTurn * lie));
                t = Displays.of(corner[0], corner[1], corner[2], lq, sx, sy, sz, right);
            }
            // Recomputes the corner so the box centre stays put under the swapped rotation: the
            // new corner is the old centre minus the new box's centre offset.
            if (lie > 0 && p.leaf() && landRing[i] >= 0 && leafSwap != null) {
                // Swap the leaf onto its axis-aligned rotation, keeping its centre
                var mid = t.m_252783_().transformPosition(.5f, .5f, .5f, new Vector3f());
                lq = new Quaternionf(lq).mul(leafSwap);
                var m2 = Displays.of(0, 0, 0, lq, sx, sy, sz, right)
                    .m_252783_().transformPosition(.5f, .5f, .5f, new Vector3f());
                corner[0] = mid.x - m2.x;
                corner[1] = mid.y - m2.y;
                corner[2] = mid.z - m2.z;
                t = Displays.of(corner[0], corner[1], corner[2], lq, sx, sy, sz, right);
            }
            if (inset && landRing[i] >= 0) {
                // Shrink slightly about the centre
                var m = t.m_252783_().transformPosition(.5f, .5f, .5f, new Vector3f());
                // Scales to 0.996 and moves the corner 0.4% toward the centre, so the centre stays
                // where it was.
                double f = .004;
                t = Displays.of(corner[0] + (m.x - corner[0]) * f, corner[1] + (m.y - corner[1]) * f,
                    corner[2] + (m.z - corner[2]) * f, lq, sx * (1 - f), sy * (1 - f), sz * (1 - f), right);
            }
            Displays.pose(shown[i], t, 1);

            orient.transform(t.m_252783_().transformPosition(.5f, .5f, .5f, c));
            // Samples light at the world cell of the display's centre, skipping cells that
            // belonged to the tree.
            cell.m_122169_(Math.floor(x + c.x), Math.floor(lastY + c.y), Math.floor(z + c.z));
            if (!cells.contains(cell.m_121878_())) light(i, cell, .2f);
        }
    }

    /** Eases the last-applied light toward the target and stops where it arrives. */
    private void light(int i, BlockPos cell, float ease) {
        int l = Displays.lightAt(level, cell);
        lb[i] += (LegacyLight.block(l) - lb[i]) * ease;
        ls[i] += (LegacyLight.sky(l) - ls[i]) * ease;
        int b = Math.round(lb[i]), sk = Math.round(ls[i]);
        int packed = LegacyLight.pack(b, sk);
        if (packed == lit[i]) return;
        lit[i] = packed;
        Displays.light(shown[i], b, sk);
    }

    /** Clears the displays, hands out every remaining drop and replants. */
    private void finish(Vec3 at) {
        for (int i = 0; i < shown.length; i++) {
            if (shown[i] != null) discard(i);
        }

        // Drops spawn half a block above the pivot.
        Vec3 p = at.m_82520_(0, .5, 0);
        for (var ring : ringDrops) {
            for (var s : ring) drop(s, p, true);
            ring.clear();
        }
        for (var s : leafDrops) drop(s, p, true);
        leafDrops.clear();

        // Landing parts that never landed drop here too.
        for (int i = 0; i < partLoot.size(); i++) {
            var loot = partLoot.get(i);
            if (loot != null && !resolved[i]) {
                resolved[i] = true;
                for (var s : loot) drop(s, p, true);
            }
        }

        if (owed != null) { owed.close(); owed = null; }
        Replant.plant(this);
        unhold();
    }

    /**
     * Spawns a drop, or hands it to the cutter when drops go to the player.
     * {@code hop} gives the item a narrower spread.
     */
    private void drop(ItemStack stack, Vec3 at, boolean hop) {
        if (stack.m_41619_()) return;
        dropped += stack.m_41613_();
        if (owed != null) owed.drop(stack);
        boolean atPlayer = Config.get(Config.Key.DROPS) == 1;
        if (atPlayer && !cutter.m_213877_() && cutter.m_9236_() == level) {
            var item = new ItemEntity(level, cutter.m_20185_(), cutter.m_20186_(),
                cutter.m_20189_(), stack, 0, 0, 0);
            item.m_32010_(0);
            level.m_7967_(item);
            return;
        }
        var r = level.m_213780_();
        // Scatter in thousandths: a hop gives x and z from −0.06 to 0.06 and y from 0.2 to 0.26,
        // otherwise ±0.14 and 0.18 to 0.32.
        double dx = hop ? r.m_188503_(121) - 60 : r.m_188503_(281) - 140;
        double dy = hop ? 200 + r.m_188503_(61) : 180 + r.m_188503_(141);
        double dz = hop ? r.m_188503_(121) - 60 : r.m_188503_(281) - 140;
        var item = new ItemEntity(level, at.f_82479_, at.f_82480_, at.f_82481_, stack,
            dx / 1000.0, dy / 1000.0, dz / 1000.0);
        item.m_32010_(10);
        level.m_7967_(item);
    }

    public boolean[] landed() { return landed; }
    public int[] landRing() { return landRing; }
    public float yaw() { return yaw; }
    public double knockMs() { return knock.meanMs(); }
    public double knockMaxMs() { return knock.maxMs(); }
    public int knockFrames() { return knock.frames(); }

    /** Current pitch in degrees; before the first step, that of step 0. */
    public double pitch() { return tl.p[Math.max(n, 0)] / 100.0; }
    /**
     * Clamped to step 0 before the first step, as in pitch().
     */
    public double pivotY() { return y0 + tl.dy[Math.max(n, 0)]; }
    public Vec3 pivot() { return new Vec3(x, pivotY(), z); }

    /** Chop time in milliseconds. */
    public double chopMs() { return chopNs / 1e6d; }

    /** Time spent in step i, in milliseconds, or NaN when not timed. */
    public double frameMs(int i) {
        // NaN when not timed or when i is outside 0..tl.end.
        return stepNs == null || i < 0 || i >= stepNs.length ? Double.NaN : stepNs[i] / 1e6d;
    }

    /**
     * Pairs a live display with the part it poses, as returned by live().
     */
    public record Live(Display.BlockDisplay display, Tree.Part part) {}

    /** The displays still alive, with the parts they pose. */
    public List<Live> live() {
        List<Live> out = new ArrayList<>();
        for (int i = 0; i < shown.length; i++) {
            // Entries that the entity's own removal check flags are left out too.
            if (shown[i] != null && !shown[i].m_213877_()) out.add(new Live(shown[i], tree.parts().get(i)));
        }
        return out;
    }

    public boolean spawned() { return spawned; }

    /** Parts whose block is still where the read found it. */
    public int standing() {
        int c = 0;
        // Compares states by identity against the state read at construction.
        for (var p : tree.parts()) if (level.m_8055_(p.pos()) == p.state()) c++;
        return c;
    }

    /** Displays still alive. */
    public int displays() {
        int c = 0;
        // Counts entries in the shown array that the entity's own removal check does not flag.
        for (Entity d : shown) if (d != null && !d.m_213877_()) c++;
        return c;
    }
}
