package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.core.Landing;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.DigDurabilityEnchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Trigger policy: turning a chopped log into a fall.
 *
 * <p>Holds the live fall registry, per level; {@code busy} blocks
 * re-chopping blocks an unfinished fall still holds and {@code tick} steps
 * each level's active falls. {@code leave} drops a player's anti-recursion entry.</p>
 */
public final class Falls {

    /** The most recently scanned tree of a fell attempt. */
    public static volatile Tree last;

    /** The most recently triggered fall. */
    public static volatile Fall lastFall;

    /** {@code -Dvanilla_timber.perf=true}: a one-line timing report per fall at INFO. */
    static final boolean PERF = Boolean.getBoolean("vanilla_timber.perf");

    /** Timings are needed by the perf log or a probe; otherwise nothing is instrumented. */
    static boolean timed() {
        return PERF || Fall.probe != null;
    }

    /**
     * Keyed by level instance identity; each level holds its falls in start order.
     */
    private static final Map<ServerLevel, List<Fall>> ACTIVE = new IdentityHashMap<>();
    /** Server tick of each player's last fell attempt, so a second break in the same tick does not trigger again. */
    private static final Map<java.util.UUID, Integer> FELLED = new HashMap<>();
    private static int nextId;

    private Falls() {
    }

    /** Server stopping: drop every in-flight fall unfinished. */
    static void stopping() {
        for (List<Fall> falls : ACTIVE.values()) {
            for (Fall f : falls) {
                f.abort();
            }
        }
        ACTIVE.clear();
        Hold.clear();
        FELLED.clear();
        Viewers.clear();
        Chops.stopping();
    }

    /** Drop a player's anti-recursion entry (disconnect), so their uuid cannot grow FELLED forever. */
    static void leave(ServerPlayer player) {
        FELLED.remove(player.m_20148_());
        Chops.leave(player);
    }

    /** The gates a fall follows (per-player switch, survival or adventure mode, sneak policy); these silently decline. */
    static boolean gates(ServerPlayer player) {
        if (!Players.enabled(player.m_9236_().m_7654_(), player.m_20148_())) {
            return false;
        }
        // Creative and spectator players never fell.
        net.minecraft.world.level.GameType mode = player.f_8941_.m_9290_();
        if (mode != net.minecraft.world.level.GameType.SURVIVAL && mode != net.minecraft.world.level.GameType.ADVENTURE) {
            return false;
        }
        int sneak = Config.get(Config.Key.SNEAK);
        // SNEAK 0 fells only while not sneaking, 1 only while sneaking; any other value ignores
        // sneaking.
        return (sneak != 0 || !player.m_6144_()) && (sneak != 1 || player.m_6144_());
    }

    /** The full normal eligibility - {@link #gates} plus the config tool policy. */
    static boolean mayFell(ServerPlayer player) {
        if (!gates(player)) {
            return false;
        }
        return toolOk(player.m_21205_());
    }

    /** The config tool policy on its own. */
    public static boolean toolOk(net.minecraft.world.item.ItemStack tool) {
        return !Config.on(Config.Key.REQUIRE_AXE) || Config.tools().matches(tool);
    }

    /** Called on log break (the block is still in place, {@code state} its snapshot). */
    static void chop(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        if (Migrate.inert) {
            return;
        }
        long t0 = System.nanoTime(); // only reported when timed()
        int taken = Placed.take(level, pos); // bit 1: player-placed log, bit 2: log of a fallen tree
        boolean placed = (taken & 1) != 0;
        boolean lying = (taken & 2) != 0;
        // with chop-cuts on, only a finished cut fells, using the cut's own tool; otherwise gates + held item
        boolean chops = Config.on(Config.Key.CHOPS);
        // Snapshot of the held item, taken before wear() can damage or break the stack in hand.
        ItemStack tool = player.m_21205_().m_41777_();
        Chops.Final fin = null;
        if (chops) {
            if ((fin = Chops.takeFinal(level, player, pos)) == null) {
                return; // no finished chop-cut at this log
            }
            tool = fin.tool();
        }
        // Only logs that are the trunk of a known tree type can start a fall.
        if (TreeTypes.forTrunk(state) == null) {
            return;
        }
        if (Config.on(Config.Key.PROTECT) && placed) {
            return;
        }
        if (lying) {
            return; // a log of a fallen tree does not fell again
        }
        if (!chops && !mayFell(player)) {
            return;
        }
        // Checked before the FELLED claim, so hitting a held block does not use up this tick's
        // attempt.
        if (busy(level, pos)) {
            return;
        }
        int now = level.m_7654_().m_129921_();
        // put returns the previous tick, so the claim and the same-tick check are one step; every
        // later decline that felled nothing must restore the previous value.
        Integer before = FELLED.put(player.m_20148_(), now);
        if (before != null && before == now) {
            return; // this player already felled in this tick
        }
        var refused = Api.cancel(level, player, pos, state);
        if (refused != null) {
            // Restore the earlier tick, or -1 when there was none; the server tick number it is
            // compared with never matches -1 in normal play.
            FELLED.put(player.m_20148_(), before == null ? -1 : before);
            // An empty refusal text cancels silently.
            if (!refused.getString().isEmpty()) {
                refuse(player, refused);
            }
            return;
        }
        Tree tree = TreeScan.scan(level, pos, state, player.m_146908_(), fin == null ? null : fin.cut());
        if (tree == null) {
            if (TreeScan.tooBig) {
                refuse(player, "toobig", "Timber: this tree is too big to fell");
            }
            // undo the claim: nothing was felled
            FELLED.put(player.m_20148_(), before == null ? -1 : before);
            return;
        }
        last = tree;
        if (!allowed(level, player, tree)) {
            FELLED.put(player.m_20148_(), before == null ? -1 : before);
            refuse(player, "protected", "Timber: part of this tree is protected");
            return;
        }
        // log rings that land whole are not billed for durability
        boolean[] land = landMask(tree);
        if (!chops) {
            wear(level, player, tree.logs() - landedLogs(tree, land));
        } else {
            Chops.breakCut(level, player, fin);
        }
        // The mask keeps ids non-negative once the counter wraps past Integer.MAX_VALUE.
        Fall fall = new Fall(nextId++ & 0x7FFFFFFF, level, tree, player, tool,
                level.m_46469_().m_46207_(GameRules.f_46136_), land);
        lastFall = fall;
        // An instant fall is never registered, so busy() and tick() never see it and no chop
        // timing is kept.
        if (!Config.on(Config.Key.ANIMATION)) {
            fall.instantly();
            return;
        }
        // Registered before hold(), so busy() already covers this fall's blocks.
        ACTIVE.computeIfAbsent(level, l -> new ArrayList<>()).add(fall);
        fall.hold();
        if (timed()) { fall.chopNs = System.nanoTime() - t0; }
        Timber.LOG.debug("tree at {}: {} logs, {} leaves, {}", pos, tree.logs(), tree.leaves(), tree.spec());
    }

    /** Which log rings land whole: none without animation, with style 1, or with no land percentage. */
    static boolean[] landMask(Tree tree) {
        int pct = Config.get(Config.Key.LAND_BLOCKS);
        if (!Config.on(Config.Key.ANIMATION) || Config.get(Config.Key.STYLE) == 1 || pct <= 0) {
            // An all-false mask with one entry per ring, so landedLogs counts nothing.
            return new boolean[tree.logRings().length];
        }
        return Landing.rings(tree.logRings(), pct);
    }

    /** The log parts that land whole - these are billed for no durability. */
    static int landedLogs(Tree tree, boolean[] land) {
        int c = 0;
        for (Tree.Part p : tree.parts()) {
            // Parts whose ring index lies past the mask count as not landing.
            if (!p.leaf() && !p.state().m_60795_() && p.k() < land.length && land[p.k()]) {
                c++;
            }
        }
        return c;
    }

    /** Whether this player may break every part of the fall. */
    static boolean allowed(ServerLevel level, ServerPlayer player, Tree tree) {
        GameType mode = player.f_8941_.m_9290_();
        for (Tree.Part p : tree.parts()) {
            BlockPos q = p.pos();
            // The second check applies to logs only; leaves pass on the first check and the
            // platform check.
            if (!level.m_7966_(player, q) || !p.leaf() && player.m_36187_(level, q, mode)) {
                return false;
            }
            if (!Platform.get().mayBreak(level, player, q, p.state())) {
                return false;
            }
        }
        return true;
    }

    /** The refusal says why - to the chopper only, one short line on the action bar.
     *  {@code key} is the {@code vanilla_timber.msg.<key>} translation id; {@code fallback} is the text used when no translation is found. */
    static void refuse(ServerPlayer player, String key, String fallback) {
        if (!Config.on(Config.Key.FEEDBACK)) return;
        refuse(player, Component.m_264568_("vanilla_timber.msg." + key, fallback));
    }

    /** The shared wrap-and-send path for pre-built refusal Components. */
    static void refuse(ServerPlayer player, Component text) {
        if (!Config.on(Config.Key.FEEDBACK)) return;
        Say.bar(player, Component.m_237113_("\uD83E\uDE93 ").m_7220_(text).m_130940_(ChatFormatting.RED));
    }

    /** True while a still-falling tree holds this block. */
    static boolean busy(ServerLevel level, BlockPos pos) {
        List<Fall> falls = ACTIVE.get(level);
        if (falls == null) {
            return false;
        }
        for (Fall f : falls) {
            if (f.holds(pos)) {
                return true;
            }
        }
        return false;
    }

    /** Axe durability per log, vanilla mining rules: Unbreaking-rolled skips, break event when the damage exceeds what the tool has left. */
    private static void wear(ServerLevel level, ServerPlayer player, int logs) {
        ItemStack tool = player.m_21205_();
        if (!Config.on(Config.Key.DURABILITY) || !tool.m_41763_() || logs <= 0) {
            return;
        }
        // One roll per log; each successful roll skips that log's damage. Example: 10 logs with 3
        // skipped gives 7 damage.
        int unbreaking = EnchantmentHelper.m_44843_(Enchantments.f_44986_, tool);
        int dmg = 0;
        for (int i = 0; i < logs; i++) {
            if (!DigDurabilityEnchantment.m_220282_(tool, unbreaking, level.f_46441_)) {
                dmg++;
            }
        }
        // Example: with 250 and 245 in these two values, left is 4, so 5 damage breaks the tool
        // and 4 does not.
        int left = tool.m_41776_() - tool.m_41773_() - 1; // damage the tool can still take without breaking
        if (dmg > left) {
            // Copied before the shrink, so the stat still sees the item type after the stack
            // empties.
            ItemStack broken = tool.m_41777_();
            tool.m_41774_(1);
            player.m_21166_(EquipmentSlot.MAINHAND);
            player.m_36246_(Stats.f_12983_.m_12902_(broken.m_41720_()));
        } else if (dmg > 0) {
            tool.m_41721_(tool.m_41773_() + dmg);
        }
    }

    /** Advance a level's active falls by a tick; finished ones are discarded. */
    static void tick(ServerLevel level) {
        List<Fall> falls = ACTIVE.get(level);
        if (falls == null || falls.isEmpty()) {
            return;
        }
        if (!timed()) {
            // step() returns true once the fall is finished, and removeIf then drops it.
            falls.removeIf(Fall::step);
            return;
        }
        falls.removeIf(f -> {
            long t0 = System.nanoTime();
            boolean done = f.step();
            // Frames outside the timing array are not recorded.
            if (f.stepNs != null && f.n >= 0 && f.n < f.stepNs.length) {
                f.stepNs[f.n] = System.nanoTime() - t0;
            }
            if (done && PERF) {
                perf(f);
            }
            return done;
        });
    }

    /** PERF: the one-line report. */
    private static void perf(Fall f) {
        long[] t = f.stepNs;
        int end = f.tl.end;
        int k = 0;
        double sum = 0;
        double max = 0;
        // With fewer than three frames k stays 0 and the mean prints as 0.
        for (int i = 2; i < end; i++) { // frames 0-1 are one-offs, not the mean
            sum += t[i];
            max = Math.max(max, t[i]);
            k++;
        }
        Timber.LOG.info(String.format(Locale.ROOT,
                "[perf] fall %d: %d logs %d leaves, chop %.3f ms, frame 0 %.3f ms, frame 1 %.3f ms, moving mean %.4f max %.4f ms over %d ticks, finish %.3f ms, displays %s, payloads %d",
                f.id, f.tree.logs(), f.tree.leaves(),
                f.chopNs / 1e6, t[0] / 1e6, t[1] / 1e6, k == 0 ? 0.0 : sum / k / 1e6, max / 1e6, k, t[end] / 1e6,
                f.spawned() ? "yes" : "no", f.payloads));
    }

    /**
     * Fault-recovery after a crash mid-tick: forget every in-flight fall and clear the per-tick state.
     * {@link Fall#forget()} runs before {@link Viewers} is cleared.
     */
    public static void crash() {
        // forget() rather than abort(), and before Viewers.clear(), per the contract stated above.
        for (List<Fall> falls : ACTIVE.values()) {
            for (Fall f : falls) {
                f.forget();
            }
        }
        ACTIVE.clear();
        FELLED.clear();
        Viewers.clear();
    }

    /** What {@link Hold} counts for a level's falls. */
    public static int held(ServerLevel level) {
        return Hold.count(level);
    }

    /** In-flight falls on a level. */
    public static int active(ServerLevel level) {
        List<Fall> falls = ACTIVE.get(level);
        return falls == null ? 0 : falls.size();
    }
}
