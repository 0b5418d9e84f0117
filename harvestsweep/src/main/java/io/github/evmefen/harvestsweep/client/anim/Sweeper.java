package io.github.evmefen.harvestsweep.client.anim;

import io.github.evmefen.harvestsweep.HarvestSweep;
import io.github.evmefen.harvestsweep.client.ClientConfig;
import io.github.evmefen.harvestsweep.client.Synced;
import io.github.evmefen.harvestsweep.harvest.CropKind;
import io.github.evmefen.harvestsweep.net.ConfigPayload;
import io.github.evmefen.harvestsweep.net.SweepPayload;
import io.github.evmefen.harvestsweep.sweep.Arc;
import io.github.evmefen.harvestsweep.sweep.Tiers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Client-side sweep prediction, swing tracking and reconciliation with the server. */
public final class Sweeper {
    /** Kill switch: -Dharvestsweep.firstperson=off disables the first-person pose. */
    public static boolean firstPerson = !"off".equals(System.getProperty("harvestsweep.firstperson"));

    /** The first-person pose runs under both the kill switch and the client option. */
    private static boolean posing() {
        return firstPerson && ClientConfig.get().firstPersonSweep;
    }

    /** One predicted segment, reverted if the server does not confirm it. */
    private static final class Pred {
        final BlockPos pos, cell; // the segment, and the swept cell it belongs to
        final int segment, above, fire; // segment index in the column, segments above it, tick to fire at
        boolean fired, confirmed;

        Pred(BlockPos pos, BlockPos cell, int segment, int above, int fire) {
            this.pos = pos;
            this.cell = cell;
            this.segment = segment;
            this.above = above;
            this.fire = fire;
        }
    }

    private static final List<Pred> PRED = new ArrayList<>();
    // The sweep currently animating; lastStart drives the local cooldown.
    private static InteractionHand hand = InteractionHand.MAIN_HAND;
    /**
     * Half of MIN_VALUE lets now - startTick and lastStart + cooldown be computed without
     * overflow.
     */
    private static int startTick = Integer.MIN_VALUE / 2, swing, contact;
    private static int lastStart = Integer.MIN_VALUE / 2, deadline;
    private static boolean predicted, pending, echoed;
    private static BlockPos restorePos;
    private static BlockState restoreState; // clicked block that is not cut by the harvest, put back next tick
    private static int dir; // snapped sweep direction
    private static boolean fromRight; // whether the sweep starts from the right
    public static int clicks, predictedSweeps, confirmedCells, revertedCells;
    public static int lastClickTick = -1, lastContactTick = -1, lastFirstStalkTick = -1;
    public static float lastSwing;

    private Sweeper() {}

    /** Clears all sweep state, e.g. when the level is gone. */
    public static void reset() {
        PRED.clear();
        lastStart = Integer.MIN_VALUE / 2;
        startTick = Integer.MIN_VALUE / 2;
        pending = false;
        predicted = false;
        restorePos = null;
    }

    /** Swing duration of 6 ticks, shortened by haste and lengthened by mining fatigue. */
    public static int swingTicks(LocalPlayer p, ItemStack hoe) {
        int d = 6;
        // Haste amplifier 1 gives 6 - 2 = 4 ticks, never below 1; fatigue amplifier 0 gives 8.
        if (MobEffectUtil.hasDigSpeed(p)) return Math.max(1, d - (1 + MobEffectUtil.getDigSpeedAmplification(p)));
        if (p.hasEffect(MobEffects.DIG_SLOWDOWN)) return d + (1 + p.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier()) * 2;
        return d;
    }

    /** Predicts the sweep locally on a main-hand use; never consumes the click. */
    public static InteractionResult onUse(Player player, Level world, InteractionHand h, BlockHitResult hit) {
        // Every branch returns PASS, so the normal use handling still runs after prediction.
        if (world.isClientSide() && h == InteractionHand.MAIN_HAND && player instanceof LocalPlayer lp
                && world instanceof ClientLevel level) {
            try {
                predict(lp, level, hit.getBlockPos());
            } catch (RuntimeException e) {
                HarvestSweep.LOG.warn("sweep prediction failed: {}", e.toString());
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    private static void predict(LocalPlayer p, ClientLevel level, BlockPos clicked) {
        ConfigPayload cfg = Synced.get();
        if (cfg == null || !cfg.sweep() || (!Stalks.enabled() && !posing()) || p.isSpectator() || p.isShiftKeyDown()) return;
        BlockState st = level.getBlockState(clicked);
        if (!CropKind.supported(st) || !CropKind.enabled(st, cfg.sugarCane(), cfg.cactus(), cfg.bamboo())) return;
        clicked = CropKind.anchor(level, clicked);
        st = level.getBlockState(clicked);
        if (!CropKind.ripe(level, clicked, st)) return;
        ItemStack main = p.getMainHandItem(), off = p.getOffhandItem();
        InteractionHand hoeHand;
        if (Tiers.isHoe(main)) hoeHand = InteractionHand.MAIN_HAND;
        else if (CropKind.handFree(main, st, cfg.farmItems()) && Tiers.isHoe(off)) hoeHand = InteractionHand.OFF_HAND;
        else return;
        int now = Stalks.ticks();
        // Local cooldown from the last sweep start, whether predicted or from the server; a
        // prediction still waiting for its echo is not replaced.
        if (now < lastStart + cfg.cooldownTicks() || pending) return;
        ItemStack hoe = p.getItemInHand(hoeHand);
        int tier = Tiers.of(hoe);
        // Looking nearly straight down, the body yaw sets the direction.
        int d = Arc.snap(p.getXRot() > 89f ? p.yBodyRot : p.getYRot());
        boolean feet = cfg.originFeet();
        int ox = feet ? p.blockPosition().getX() : clicked.getX();
        int oz = feet ? p.blockPosition().getZ() : clicked.getZ();
        // True for the main hand on a right-handed player or the off hand on a left-handed one.
        boolean right = (hoeHand == InteractionHand.MAIN_HAND) == (p.getMainArm() == HumanoidArm.RIGHT);
        // Tiers start at 1, so tier - 1 indexes the width and depth arrays.
        List<Arc.Cell> band = Arc.cells(d, cfg.width()[tier - 1], cfg.depth()[tier - 1], ox, oz,
                feet ? 1 : 0, right);
        // Pick a harvestable y per cell; cells without one or out of reach are skipped
        List<Arc.Cell> kept = new ArrayList<>();
        List<BlockPos> positions = new ArrayList<>();
        int yRange = cfg.yRange(), clickedY = clicked.getY();
        for (Arc.Cell c : band) {
            int y = Arc.pickY(clickedY, yRange, yy -> {
                BlockPos bp = new BlockPos(c.x(), yy, c.z());
                BlockState bs = level.getBlockState(bp);
                return CropKind.supported(bs) && CropKind.enabled(bs, cfg.sugarCane(), cfg.cactus(), cfg.bamboo())
                        && CropKind.ripe(level, bp, bs) && !Stalks.holds(bp);
            });
            // MIN_VALUE means no y in range matched.
            if (y == Integer.MIN_VALUE) continue;
            BlockPos pos = new BlockPos(c.x(), y, c.z());
            if (!p.canInteractWithBlock(pos, 1.0)) continue;
            kept.add(c);
            positions.add(pos);
        }
        if (kept.isEmpty()) return;
        int s = swingTicks(p, hoe);
        int[] col = Arc.columnIndex(kept);
        // The last entry of col is taken as the highest column index.
        int columns = col[col.length - 1] + 1;
        // A new prediction replaces any earlier one, whose echo has come or whose deadline passed.
        PRED.clear();
        for (int i = 0; i < kept.size(); i++) {
            // Cells in the same column share one fire tick.
            int fire = now + Arc.columnTick(s, cfg.strikeStart(), cfg.strikeEnd(), col[i], columns);
            BlockPos cell = positions.get(i);
            if (CropKind.cutByHarvest(level.getBlockState(cell))) {
                // one entry per segment of the column, last segment first
                List<BlockPos> seg = CropKind.column(level, cell);
                for (int n = seg.size() - 1; n >= 0; n--)
                    PRED.add(new Pred(seg.get(n), cell, n, seg.size() - 1 - n, fire));
            }
        }
        // The clicked block is not cut by the harvest: remember it so the next tick can put it back
        if (!CropKind.cutByHarvest(st)) {
            restorePos = clicked;
            restoreState = st;
        }
        begin(hoeHand, s, Arc.contactTick(s, cfg.strikeStart()), true, now);
        dir = d;
        fromRight = right;
        p.swing(hoeHand, false);
        pending = true;
        // Eight ticks plus the round trip twice; at 120 ms ping that is now + 14.
        deadline = now + 8 + 2 * latencyTicks();
        clicks++;
        predictedSweeps++;
        lastClickTick = now;
        lastContactTick = now + contact;
    }

    private static int latencyTicks() {
        // Ping rounded up to whole ticks
        var mc = Minecraft.getInstance();
        if (mc.getConnection() == null || mc.player == null) return 0;
        var info = mc.getConnection().getPlayerInfo(mc.player.getUUID());
        // Rounds milliseconds up to ticks: 120 ms gives 3, 50 gives 1, 0 gives 0.
        return info == null ? 0 : (info.getLatency() + 49) / 50;
    }

    private static void begin(InteractionHand h, int s, int c, boolean pred, int now) {
        hand = h;
        swing = s;
        contact = c;
        startTick = now;
        lastStart = now;
        predicted = pred;
        echoed = false;
        lastSwing = s;
    }

    /** Server sweep: other players' sweeps are animated directly; this player's reconciles the prediction. */
    public static void onPayload(SweepPayload p) {
        var mc = Minecraft.getInstance();
        // Single-block sweeps and other players' sweeps skip reconciliation.
        if (p.single() || mc.player == null || p.sweeper() != mc.player.getId()) {
            Stalks.registerAll(p);
            return;
        }
        int now = Stalks.ticks();
        pending = false;
        // Echoes arriving more than 40 ticks after the start are treated as unpredicted sweeps.
        if (predicted && !echoed && now - startTick <= 40) {
            // Echo of the predicted sweep: confirm listed cells, revert the others; a later sweep is no echo
            echoed = true;
            var it = PRED.iterator();
            while (it.hasNext()) {
                Pred pr = it.next();
                boolean listed = false;
                // Matched by swept cell, so all segments of a listed column are confirmed
                // together.
                for (var c : p.cells()) if (p.pos(c).equals(pr.cell)) {
                    listed = true;
                    break;
                }
                if (listed) {
                    pr.confirmed = true;
                    confirmedCells++;
                    Stalks.confirm(pr.pos);
                    // Only the bottom segment registers, so each cell is taken from the server
                    // once.
                    if (!pr.fired && pr.segment == 0) for (var c : p.cells())
                        if (p.pos(c).equals(pr.cell)) Stalks.register(p, c); // not shown yet: take the server's data
                } else {
                    revertedCells++;
                    Stalks.revert(pr.pos);
                    it.remove();
                }
            }
            // cells the prediction missed: take them from the server
            for (var c : p.cells()) {
                BlockPos pos = p.pos(c);
                boolean had = false;
                for (Pred pr : PRED) if (pr.cell.equals(pos)) had = true;
                if (!had) Stalks.register(p, c);
            }
        } else {
            // nothing predicted: animate from the server's data
            begin(p.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, p.swing(), p.contact(), false, now);
            dir = p.dir();
            fromRight = p.fromRight();
            Stalks.registerAll(p);
        }
    }

    public static void tick(Minecraft mc) {
        if (mc.level == null) {
            reset();
            return;
        }
        int now = Stalks.ticks();
        ClientLevel level = mc.level;
        if (restorePos != null) {
            // Written back only when it differs, and only on the client.
            if (!level.getBlockState(restorePos).equals(restoreState))
                level.setBlock(restorePos, restoreState, Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
            restorePos = null;
        }
        if (PRED.isEmpty() && !pending) return;
        Iterator<Pred> it = PRED.iterator();
        while (it.hasNext()) {
            Pred pr = it.next();
            if (!pr.fired && now >= pr.fire) {
                pr.fired = true;
                BlockState old = level.getBlockState(pr.pos);
                // The bottom segment must still be a supported crop; higher segments only need to
                // be non-air.
                if (old.isAir() || pr.segment <= 0 && !CropKind.supported(old)) { it.remove(); continue; }
                if (!Stalks.startPredicted(level, pr.pos, old, CropKind.replant(old), dir, fromRight,
                        pr.segment, pr.above)) { it.remove(); continue; }
                if (pr.confirmed) Stalks.confirm(pr.pos);
                // Records the first stalk shown after the latest click.
                if (lastFirstStalkTick < 0 || lastFirstStalkTick < lastClickTick) lastFirstStalkTick = now;
            }
            // Confirmed entries stay 40 ticks past their fire tick, then drop.
            if (pr.confirmed && pr.fired && now > pr.fire + 40) it.remove();
        }
        // No echo arrived by the deadline: revert every unconfirmed prediction
        if (pending && now > deadline) {
            pending = false;
            for (Pred pr : PRED) if (!pr.confirmed) {
                revertedCells++;
                Stalks.revert(pr.pos);
            }
            // Reverted entries are removed only after every one was reverted.
            PRED.removeIf(pr -> !pr.confirmed);
        }
    }

    /** Dev probe: a fixed tau for the pose, bypassing the sweep state. */
    public static float devTau = Float.NaN, devStep;

    /** Whether the first-person pose should be applied now. */
    public static boolean poseActive() {
        if (!Float.isNaN(devTau)) return true;
        // The pose lasts from the start through two ticks past the swing.
        return posing() && Stalks.ticks() - startTick < swing + 2;
    }

    public static InteractionHand hand() {
        return hand;
    }

    public static float tau(float partial) {
        if (!Float.isNaN(devTau)) {
            float t = devTau;
            if (devStep > 0) devTau += devStep; // stepped mode: advance on each call
            return t;
        }
        return Stalks.ticks() + partial - startTick;
    }

    public static int swing() {
        // Dev mode uses a fixed swing of 6 and contact of 2.
        return Float.isNaN(devTau) ? swing : 6;
    }

    public static int contact() {
        return Float.isNaN(devTau) ? contact : 2;
    }

    /** Whether a swing for this entity is the echo of the locally predicted one. */
    public static boolean swallowEcho(int entityId) {
        var mc = Minecraft.getInstance();
        return predicted && mc.player != null && mc.player.getId() == entityId
                && Stalks.ticks() - startTick <= Math.max(swing, 6) + 2 * latencyTicks() + 4;
    }

}
