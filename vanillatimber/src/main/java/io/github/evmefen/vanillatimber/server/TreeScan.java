package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.core.FallSpec;
import io.github.evmefen.vanillatimber.core.Layout;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the tree that stands on a cut log: the logs of its wood from the cut's layer up, the crown its type owns, the
 * decoration on them, and the numbers its fall is played from. A log with nothing above it, or with no crown of its
 * own (a column of placed logs, a log house), is no tree.
 */
public final class TreeScan {
    /** Logs of other mods' trees, felled as the game's logs are. */
    public static final TagKey<Block> LOGS = tag("logs");
    /** Decoration that always falls with the tree it sits on. */
    public static final TagKey<Block> DECOR = tag("decor");
    /** Decoration that hangs in columns below the tree. */
    public static final TagKey<Block> HANGING = tag("hanging");

    /** Set by every scan: whether it refused its tree for the config's size limits or for taking too long. */
    public static volatile boolean tooBig;

    /** A leaf's distance names a log at most this many steps away; above it (7), the leaf knows of none that near. */
    private static final int LEAF_REACH = 6;
    /** The tree leans this many bins (33.75 degrees) to the right of the cutter's view, ahead but out of their way. */
    private static final int TURN = 3;
    /** Open cells counted below the pivot: up to 6 the tree swings past flat, 3 degrees each; deeper, it sinks. */
    private static final int SWING = 6;
    private static final int MAX_DROP = 16;
    /** Cells a scan looks at before its time budget counts; a tree of the usual sizes stays within them, so only its
     *  size can refuse it, on any machine. */
    private static final int UNTIMED = 4096;
    /** The 26 neighbours: logs join along edges and corners too, as branches do. */
    private static final int[][] AROUND = around();

    private TreeScan() {}

    private record Cell(BlockPos pos, BlockState state, boolean decor) {}

    private record Step(BlockPos pos, int depth, int air) {}

    public static Tree scan(ServerLevel level, BlockPos pos, BlockState state, float yaw) {
        return scan(level, pos, state, yaw, null);
    }

    /**
     * The tree whose cut is pos, with state the log that stood there; cut holds the other cells of a chopped layer,
     * which go with the cut. Null when no tree stands there, or when it is too big ({@link #tooBig}).
     */
    public static Tree scan(ServerLevel level, BlockPos pos, BlockState state, float yaw, long[] cut) {
        tooBig = false;
        TreeType type = TreeTypes.forTrunk(state);
        if (type == null) return null;
        Block trunk = state.getBlock();
        int radius = Config.get(Config.Key.RADIUS);
        int maxLogs = Config.get(Config.Key.MAX_LOGS);
        int maxBlocks = Config.get(Config.Key.MAX_BLOCKS);
        long deadline = System.nanoTime() + Config.get(Config.Key.SLICE_MS) * 1_000_000L;
        int visits = 0;

        LongOpenHashSet gone = new LongOpenHashSet();
        List<BlockPos> cutCells = new ArrayList<>();
        gone.add(pos.asLong());
        cutCells.add(pos);
        if (cut != null) for (long c : cut) if (gone.add(c)) cutCells.add(BlockPos.of(c));
        // Cells of the tree, with the cut.
        LongOpenHashSet taken = new LongOpenHashSet(gone);

        // The logs: the trunk's wood joined to the cut, from the cut's layer up.
        List<Cell> logs = new ArrayList<>();
        ArrayDeque<Cell> queue = new ArrayDeque<>();
        for (BlockPos c : cutCells) queue.add(new Cell(c, state, false));
        while (!queue.isEmpty()) {
            Cell from = queue.poll();
            for (int[] d : AROUND) {
                BlockPos q = from.pos.offset(d[0], d[1], d[2]);
                if (q.getY() < pos.getY() || far(q, pos, radius) || taken.contains(q.asLong())) continue;
                if (++visits > UNTIMED && (visits & 63) == 0 && System.nanoTime() > deadline) return refuse();
                BlockState s = level.getBlockState(q);
                if (!Wood.joins(trunk, from.state, s, d[1] > 0)) continue;
                taken.add(q.asLong());
                Cell log = new Cell(q, s, false);
                logs.add(log);
                queue.add(log);
                if (logs.size() > maxLogs) return refuse();
            }
        }
        if (logs.isEmpty()) return null;

        // The crown: what the type owns, reached from the logs; natural leaves only as far as their distance allows.
        List<Cell> crown = new ArrayList<>();
        LongOpenHashSet passed = new LongOpenHashSet();
        int gap = 0;
        ArrayDeque<Step> steps = new ArrayDeque<>();
        for (Cell l : logs) steps.add(new Step(l.pos, 0, 0));
        boolean byDistance = type.rule() == TreeType.Rule.DISTANCE;
        while (!steps.isEmpty()) {
            Step at = steps.poll();
            for (Direction d : Direction.values()) {
                BlockPos q = at.pos.relative(d);
                if (far(q, pos, radius) || taken.contains(q.asLong()) || passed.contains(q.asLong())) continue;
                if (++visits > UNTIMED && (visits & 63) == 0 && System.nanoTime() > deadline) return refuse();
                BlockState s = level.getBlockState(q);
                if (type.isCrown(s)) {
                    int depth = at.depth + 1;
                    // A leaf nearer to another log than to this tree belongs to that log.
                    if (byDistance && s.hasProperty(LeavesBlock.DISTANCE) && s.getValue(LeavesBlock.DISTANCE) <= LEAF_REACH
                            && depth > s.getValue(LeavesBlock.DISTANCE)) continue;
                    taken.add(q.asLong());
                    crown.add(new Cell(q, s, false));
                    gap = Math.max(gap, at.air);
                    steps.add(new Step(q, depth, 0));
                    if (crown.size() > maxBlocks) return refuse();
                } else if (s.isAir() && at.air < type.maxCrownGap()) {
                    passed.add(q.asLong());
                    steps.add(new Step(q, at.depth, at.air + 1));
                }
            }
        }
        if (crown.isEmpty()) return null;

        // Decoration on the logs and the crown, and what hangs below it.
        List<Cell> decor = new ArrayList<>();
        boolean hang = false;
        ArrayDeque<Cell> on = new ArrayDeque<>(logs);
        on.addAll(crown);
        while (!on.isEmpty()) {
            Cell from = on.poll();
            for (Direction d : Direction.values()) {
                if (from.decor && !(d == Direction.DOWN && TreeType.hanging(from.state))) continue;
                BlockPos q = from.pos.relative(d);
                if (far(q, pos, radius) || taken.contains(q.asLong())) continue;
                BlockState s = level.getBlockState(q);
                if (!type.isDecor(s)) continue;
                taken.add(q.asLong());
                Cell c = new Cell(q, s, true);
                decor.add(c);
                on.add(c);
                hang |= TreeType.hanging(s);
                if (crown.size() + decor.size() > maxBlocks) return refuse();
            }
        }

        // Blocks beside the tree that stand only while it does, and those whose answer is unknown (the fall asks again).
        Support support = new Support(level, taken);
        List<BlockPos> watch = new ArrayList<>();
        LongOpenHashSet asked = new LongOpenHashSet();
        List<BlockPos> all = new ArrayList<>(cutCells);
        for (List<Cell> group : List.of(logs, crown, decor)) for (Cell c : group) all.add(c.pos);
        for (BlockPos c : all) {
            for (Direction d : Direction.values()) {
                BlockPos q = c.relative(d);
                if (taken.contains(q.asLong()) || !asked.add(q.asLong())) continue;
                BlockState s = level.getBlockState(q);
                if (!s.isAir() && (support.dependsOn(q, s) || support.unknown)) watch.add(q);
            }
        }

        // The pivot: on the fall's side of the bottom layer's footprint, just above its floor.
        int yb = Integer.MAX_VALUE;
        for (Cell l : logs) yb = Math.min(yb, l.pos.getY());
        int x0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, z0 = Integer.MAX_VALUE, z1 = Integer.MIN_VALUE;
        for (Cell l : logs) {
            if (l.pos.getY() != yb) continue;
            x0 = Math.min(x0, l.pos.getX());
            x1 = Math.max(x1, l.pos.getX());
            z0 = Math.min(z0, l.pos.getZ());
            z1 = Math.max(z1, l.pos.getZ());
        }
        int cx = (x0 + x1 + 1) * 500;
        int cz = (z0 + z1 + 1) * 500;
        int hw = Math.max(x1 - x0 + 1, z1 - z0 + 1) * 500;
        int bin = Math.floorMod(Math.round(yaw / 11.25f) + TURN, 32);
        int px = cx - Math.floorDiv((hw - 10) * Layout.sin(bin), 10000);
        int pz = cz + Math.floorDiv((hw - 10) * Layout.cos(bin), 10000);
        int py = yb * 1000 + 2;

        List<Tree.Part> parts = new ArrayList<>();
        for (Cell l : logs) parts.add(part(l, false, px, py, pz, bin));
        for (Cell c : crown) parts.add(part(c, true, px, py, pz, bin));
        for (Cell c : decor) parts.add(part(c, true, px, py, pz, bin));
        int km = 0, top = 0, rs = Integer.MAX_VALUE;
        for (Tree.Part p : parts) {
            top = Math.max(top, p.k());
            if (!p.leaf()) km = Math.max(km, p.k());
        }
        for (int i = logs.size(); i < logs.size() + crown.size(); i++) rs = Math.min(rs, parts.get(i).k());
        boolean[] logRings = new boolean[km + 1];
        for (int i = 0; i < logs.size(); i++) logRings[parts.get(i).k()] = true;
        int h = top + 1;
        int cw = hw;
        for (Cell c : crown) {
            int dx = Math.abs(c.pos.getX() * 1000 + 500 - cx), dz = Math.abs(c.pos.getZ() * 1000 + 500 - cz);
            cw = Math.max(cw, Math.max(dx, dz) + 500);
        }

        // How deep the ground lies under the pivot.
        int drop = 0;
        BlockPos under = new BlockPos(Math.floorDiv(px, 1000), yb - 1, Math.floorDiv(pz, 1000));
        while (drop < MAX_DROP && !level.isOutsideBuildHeight(under)
                && (gone.contains(under.asLong()) || level.getBlockState(under).isAir())) {
            drop++;
            under = under.offset(0, -1, 0);
        }
        FallSpec spec = spec(h, km, rs, drop);

        // Saplings go where the trunk stood on its ground; the chop data keys on the foot of the whole trunk.
        List<BlockPos> roots = new ArrayList<>();
        List<BlockPos> layer = new ArrayList<>(cutCells);
        for (Cell l : logs) if (l.pos.getY() == pos.getY()) layer.add(l.pos);
        for (BlockPos c : layer) if (!Wood.sameWood(trunk, level.getBlockState(c.offset(0, -1, 0)))) roots.add(c);
        BlockPos base = pos;
        while (!level.isOutsideBuildHeight(base.offset(0, -1, 0))
                && Wood.sameWood(trunk, level.getBlockState(base.offset(0, -1, 0)))) {
            base = base.offset(0, -1, 0);
        }
        BlockPos above = pos.offset(0, 1, 0);
        BlockPos anchor = null;
        for (Cell l : logs) if (l.pos.equals(above)) anchor = above;

        return new Tree(pos, parts, px, py, pz, bin, spec, logRings, anchor, gap, hang, logs.size(),
                crown.size() + decor.size(), hw, cw, logs.get(0).state, crown.get(0).state, roots, base,
                logs.size() + cutCells.size(), watch);
    }

    /** The numbers a tree of height h falls by: km its top log ring, rs its bare rings, drop open cells below it. */
    public static FallSpec spec(int h, int km, int rs, int drop) {
        return new FallSpec(h, 90 + 3 * Math.min(drop, SWING),
                // A falling rod takes time by the square root of its length.
                Math.max(4, (int) Math.round(4.15 * Math.sqrt(h))),
                Math.min(1500, 7560 / h) / 100.0, km, Math.max(0, Math.min(1, (18 - h) / 8.0)), 1,
                Math.max(0, drop - SWING), Math.max(0, Math.min(h, rs)));
    }

    private static Tree refuse() {
        tooBig = true;
        return null;
    }

    private static boolean far(BlockPos q, BlockPos pos, int radius) {
        return Math.abs(q.getX() - pos.getX()) > radius || Math.abs(q.getZ() - pos.getZ()) > radius;
    }

    private static Tree.Part part(Cell c, boolean leaf, int px, int py, int pz, int bin) {
        int wx = c.pos.getX() * 1000 - px;
        int wy = c.pos.getY() * 1000 - py;
        int wz = c.pos.getZ() * 1000 - pz;
        return new Tree.Part(c.pos, c.state, leaf, Layout.tx(wx, wz, bin), wy, Layout.tz(wx, wz, bin), Layout.ring(wy));
    }

    private static int[][] around() {
        List<int[]> out = new ArrayList<>();
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if (dx != 0 || dy != 0 || dz != 0) out.add(new int[] {dx, dy, dz});
        return out.toArray(new int[0][]);
    }

    private static TagKey<Block> tag(String path) {
        return TagKey.create(Registries.BLOCK, new ResourceLocation("timber", path));
    }
}
