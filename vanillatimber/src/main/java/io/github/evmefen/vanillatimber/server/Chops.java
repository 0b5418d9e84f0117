package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.mixin.ServerPlayerGameModeAccess;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.platform.Platform;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gradual chopping. Each completed mining of a trunk log counts one chop on the layer of upright
 * logs at that height, shown with crack overlays, until enough chops have been made and the tree
 * is left to fall.
 */
public final class Chops {
    private Chops() {
    }

    private static final ServerboundPlayerActionPacket.Action START =
            ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK;

    record Final(UUID player, BlockPos pos, int tick, ItemStack tool, long base,
                 long[] cut) {
    }

    /** Radius in blocks within which players are sent cell updates. */
    private static final double NEAR = 192;

    /**
     * Clear messages for entries overlapping a fell's cut, sent on a later tick instead of the
     * tick of the fell.
     */
    private static final List<DelayedSend> LATER = new ArrayList<>();

    private record DelayedSend(ServerLevel level, int tick, ChopCells msg) {
    }

    /** Game tick of each player's last counted chop. */
    private static final java.util.Map<UUID, Integer> LAST = new java.util.HashMap<>();

    /** The display each player is shown over the log they started mining - see {@link #tick}. */
    private static final java.util.Map<UUID, Mask> MASKS = new java.util.HashMap<>();

    /** Ticks without mining the masked log before its display is removed. */
    private static final int MASK_TICKS = 60;

    /** The settings we last pushed, to resend only on change. */
    private static Settings sent;

    /** A block display placed over the log a player started mining. */
    private static final class Mask {
        final ServerPlayer player;
        final ServerLevel level;
        final BlockPos pos;
        final Display.BlockDisplay display;
        long seen;

        Mask(ServerPlayer player, ServerLevel level, BlockPos pos, Display.BlockDisplay d) {
            this.player = player;
            this.level = level;
            this.pos = pos;
            this.display = d;
            this.seen = level.m_46467_();
        }
    }

    /** Shows the mask over the log the player started mining, or keeps the one already there. */
    private static void mask(ServerPlayer p, ServerLevel level, BlockPos pos, BlockState state) {
        var cur = MASKS.get(p.m_20148_());
        // An existing mask is reused only for the same level and position while its display is
        // alive. Otherwise it is removed and a new one spawned.
        if (cur != null && cur.level == level && cur.pos.equals(pos)
                && !cur.display.m_213877_()) {
            cur.seen = level.m_46467_();
            return;
        }
        dropMask(p.m_20148_());
        int light = Displays.lightAt(level, pos);
        var d = Displays.spawn(level, state, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), 0, 0,
                Displays.of(0.003, 0.003, 0.003, new org.joml.Quaternionf(),
                        0.994, 0.994, 0.994, new org.joml.Quaternionf()));
        Displays.light(d, io.github.evmefen.vanillatimber.core.LegacyLight.block(light),
                io.github.evmefen.vanillatimber.core.LegacyLight.sky(light));
        MASKS.put(p.m_20148_(), new Mask(p, level, pos, d));
    }

    private static void dropMask(UUID player) {
        var m = MASKS.remove(player);
        if (m != null && !m.display.m_213877_()) {
            m.display.m_146870_();
        }
    }

    /** The display currently masking a player's log, or null. */
    public static net.minecraft.world.entity.Display.BlockDisplay maskOf(ServerPlayer player) {
        var m = MASKS.get(player.m_20148_());
        return m != null && !m.display.m_213877_() ? m.display : null;
    }

    /** Negative per-cell id for the crack overlay. */
    private static int crackId(long cell) {
        // The product with the constant is shifted right by 34 bits, leaving at most 30 bits, so
        // it is never negative as an int. The id therefore always lies in -1 down to -2^30, and
        // the same cell always gets the same id.
        return -1 - (int) ((cell * -0x61c8864680b583ebL) >>> 34);
    }

    static final int MAX_LAYER_CELLS = 160;

    /** Chops needed to fell a tree of the given log count: logarithmic, at most the log count. */
    public static int needed(int logs, int curve) {
        double c = curve;
        // Example: 10 logs with curve 4 gives 1 + 4 * ln(1 + 9/4) = 5.71, which rounds to 6. One
        // log always gives 1. A curve of 0 makes the value NaN, which rounds to 0, and the clamp
        // then yields 1.
        int n = (int) Math.round(1 + c * Math.log(1 + (logs - 1) / c));
        return Math.max(1, Math.min(logs, n));
    }

    /** May this player chop: gates, then an empty hand or an allowed tool. */
    static boolean mayChop(ServerPlayer player) {
        if (!Falls.gates(player)) {
            return false;
        }
        var tool = player.m_21205_();
        return tool.m_41619_() || Falls.toolOk(tool);
    }

    /** The held item's own check whether the player may act on this block. */
    private static boolean canDestroy(ItemStack tool, BlockState state, ServerLevel level,
                                      BlockPos pos, ServerPlayer player) {
        return tool.m_41720_().m_6777_(state, level, pos, player);
    }

    /** Within 6 blocks of the block's centre. */
    private static boolean inReach(ServerPlayer player, BlockPos pos) {
        // The squared distance is below 36, which means within 6 blocks.
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 36.0;
    }

    /** The action packet being handled: its player, position and action. */
    private static ServerPlayer ctxPlayer;

    private static final int RESEND = 200;
    /** Counters and last values for diagnostics. */
    public static volatile int cracks;
    public static volatile int creaks;
    public static volatile int lastStage = -2;
    public static volatile BlockPos lastCrack;
    /** Cell messages sent and the last one. */
    public static volatile int cellMessages;
    public static volatile ChopCells lastCells;

    public static void actionIn(ServerPlayer player, ServerLevel level, BlockPos pos,
                                ServerboundPlayerActionPacket.Action action) {
        // The context is recorded before any early return, so miningStart sees the packet even
        // when no mask is shown.
        ctxAction = action;
        ctxPos = pos;
        ctxPlayer = player;
        if (action != START || !Config.on(Config.Key.CHOPS) || Migrate.inert || Viewers.local(player)) {
            return;
        }
        var state = level.m_8055_(pos);
        if (TreeTypes.forTrunk(state) == null || !mayChop(player) || !inReach(player, pos)) {
            return;
        }
        // A shielded trunk gets no mask.
        if (Placed.shielded(level, pos)) {
            return;
        }
        mask(player, level, pos, state);
    }

    public static void actionOut() {
        ctxPlayer = null;
    }

    private static BlockPos ctxPos;
    private static ServerboundPlayerActionPacket.Action ctxAction;

    public static void tickIn(ServerPlayer player) {
        ticking = player;
    }

    public static void tickOut() {
        ticking = null;
    }

    private static final ServerboundPlayerActionPacket.Action STOP =
            ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK;

    /**
     * Tick at which mining of this block started, taken from the action packet being handled or
     * from the delayed destroy of the player being ticked; -1 if neither applies.
     */
    private static int miningStart(ServerPlayer player, ServerPlayerGameModeAccess gm, BlockPos pos) {
        // Context from an action packet wins over the delayed-destroy path. A START means mining
        // began on this very tick.
        if (ctxPlayer == player && pos.equals(ctxPos)) {
            if (ctxAction == START) {
                return gm.timber$gameTicks();
            }
            if (ctxAction == STOP) {
                return gm.timber$destroyProgressStart();
            }
        }
        if (ticking == player && pos.equals(gm.timber$delayedDestroyPos())) {
            return gm.timber$delayedTickStart();
        }
        // -1 tells intercept to leave the break to vanilla.
        return -1;
    }

    /** The player whose game mode is being ticked. */
    private static ServerPlayer ticking;

    /**
     * Counts a chop when a trunk log has been mined long enough. Returns true to cancel the
     * vanilla break; false lets it go ahead, and on the final chop leaves a {@link Final} for
     * {@link #takeFinal}.
     */
    public static boolean intercept(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!Config.on(Config.Key.CHOPS) || Migrate.inert) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        if (TreeTypes.forTrunk(state) == null) {
            return false;
        }
        var gm = (ServerPlayerGameModeAccess) player.f_8941_;
        int start = miningStart(player, gm, pos);
        if (start < 0 || !mayChop(player)) {
            return false;
        }
        var tool = player.m_21205_();
        if (!canDestroy(tool, state, level, pos, player)
                || player.m_36187_(level, pos, player.f_8941_.m_9290_())) {
            return false;
        }
        // Shielded trunks and positions already busy falling are left to vanilla.
        if (Placed.shielded(level, pos) || Falls.busy(level, pos)) {
            return false;
        }
        int tick = gm.timber$gameTicks();
        Integer prev = LAST.get(player.m_20148_());
        // A second break attempt in the same tick is cancelled without counting again.
        if (prev != null && prev == tick) {
            return true; // already chopped this tick
        }
        // Progress is counted from the later of the mining start and the last chop.
        int from = prev == null ? start : Math.max(start, prev);
        // Progress counts both end ticks. With a per-tick value of 0.25, three ticks give 0.75 and
        // the chop counts. Returning true keeps the log in place while progress is short.
        if (state.m_60625_(player, level, pos) * (tick - from + 1) < 0.7f) {
            return true;
        }
        // A non-null reason cancels the chop. An empty reason refuses silently.
        Component why = Api.cancel(level, player, pos, state);
        if (why != null) {
            if (!why.getString().isEmpty()) {
                Falls.refuse(player, why);
            }
            return false;
        }
        Tree tree = TreeScan.scan(level, pos, state, player.m_146908_());
        if (tree == null) {
            if (TreeScan.tooBig) {
                Falls.refuse(player, "toobig", "Timber: this tree is too big to fell");
            }
            return false;
        }
        if (!Falls.allowed(level, player, tree)) {
            Falls.refuse(player, "protected", "Timber: part of this tree is protected");
            return false;
        }
        ChopData data = ChopData.get(level);
        long key = tree.base().m_121878_();
        long[] layer = layer(tree, pos, state);
        ChopData.Entry e = data.find(key, layer);
        int needed = needed(tree.total(), Config.get(Config.Key.CHOP_CURVE));
        int chops = (e == null ? 0 : e.chops) + 1;
        // The tick is recorded before the final-chop check, so the final chop also blocks a repeat
        // in the same tick.
        LAST.put(player.m_20148_(), tick);
        if (chops >= needed) {
            // This is a single pending slot. It is read by takeFinal during the break that
            // follows, and the false return lets that break go ahead.
            fin = new Final(player.m_20148_(), pos, level.m_7654_().m_129921_(), tool.m_41777_(), key,
                    layer);
            return false;
        }
        if (e == null) {
            e = data.create(key, pos.m_121878_());
        } else {
            regrow(level, e, layer);
        }
        e.chops = chops;
        e.last = pos.m_121878_();
        e.needed = needed;
        for (long c : layer) {
            e.cells.add(c);
        }
        data.m_77762_();
        crack(level, e);
        sendCells(level, e, pos);
        tool.m_41686_(level, state, pos, player);
        player.m_36399_(0.005F);
        // The creak plays on the chop before the final one.
        fx(level, player, tree, pos, state, chops == needed - 1);
        Mask m = MASKS.get(player.m_20148_());
        if (m != null) {
            m.seen = level.m_46467_();
        }
        return true;
    }

    /** The final chop left by {@link #intercept} for the break that follows it. */
    private static Final fin;

    /**
     * Takes the pending final chop if it belongs to this player, position and tick, clearing the
     * tree's entries; null otherwise.
     */
    static Final takeFinal(ServerLevel level, ServerPlayer player, BlockPos pos) {
        Final f = fin;
        // The slot is emptied even when it does not match, so a stale final chop can never be
        // taken on a later break.
        fin = null;
        // Player, position and tick must all match the break being handled. A final chop left on
        // an earlier tick is discarded.
        if (f == null || !f.player().equals(player.m_20148_())
                || !f.pos().equals(pos) || f.tick() != level.m_7654_().m_129921_()) {
            return null;
        }
        ChopData data = ChopData.get(level);
        for (ChopData.Entry e : data.of(f.base())) {
            for (long c : e.cells) {
                crack(level, c, -1);
            }
            ChopCells clear = message(level, e, true);
            if (e.overlaps(f.cut())) {
                // The clear is queued with the current tick. tick() sends it only once the tick is
                // strictly greater, so it always goes out at least one tick after the fell.
                LATER.add(new DelayedSend(level, level.m_7654_().m_129921_(), clear));
            } else {
                sendNear(level, BlockPos.m_122022_(e.last), clear);
            }
            data.remove(e);
        }
        dropMask(player.m_20148_());
        return f;
    }

    /** Breaks the rest of the cut, dropping each log's resources as mined with the chopping tool. */
    static void breakCut(ServerLevel level, ServerPlayer player, Final f) {
        for (long c : f.cut()) {
            BlockPos q = BlockPos.m_122022_(c);
            // The struck log is skipped here.
            if (q.equals(f.pos())) {
                continue;
            }
            BlockState s = level.m_8055_(q);
            // Cut cells that are no longer trunk logs are skipped.
            if (TreeTypes.forTrunk(s) == null) {
                continue;
            }
            // The block entity is read before the block is removed, so the drops can still use it.
            BlockEntity be = level.m_7702_(q);
            Placed.remove(level, q);
            level.m_46953_(q, false, player);
            Block.m_49881_(s, level, q, be, player, f.tool());
        }
    }

    /**
     * The upright trunk logs at the struck height, sorted; only the struck log when it lies
     * sideways or the layer is too large.
     */
    static long[] layer(Tree tree, BlockPos pos, BlockState state) {
        if (!upright(state)) {
            return new long[]{pos.m_121878_()};
        }
        var cells = new LongOpenHashSet();
        cells.add(pos.m_121878_());
        for (var p : tree.parts()) {
            if (!p.leaf() && p.pos().m_123342_() == pos.m_123342_() && upright(p.state())) {
                cells.add(p.pos().m_121878_());
            }
        }
        // Layers larger than MAX_LAYER_CELLS fall back to the struck log alone.
        if (cells.size() > MAX_LAYER_CELLS) {
            return new long[]{pos.m_121878_()};
        }
        long[] out = cells.toLongArray();
        // The layer is sorted so the same set of logs always gives the same array.
        java.util.Arrays.sort(out);
        return out;
    }

    static boolean upright(BlockState state) {
        return state.m_61145_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61365_)
                .map(a -> a == net.minecraft.core.Direction.Axis.Y).orElse(true);
    }

    /** Drops the entry's cells that are not in the struck layer and tells nearby clients. */
    private static void regrow(ServerLevel level, ChopData.Entry e, long[] layer) {
        // Only an existing entry is regrown. Cells that left the struck layer lose their crack,
        // and clients get WHOLE boxes for them.
        var now = new LongOpenHashSet(layer);
        var gone = new it.unimi.dsi.fastutil.longs.LongArrayList();
        for (long c : e.cells) {
            if (!now.contains(c)) {
                gone.add(c);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (long c : gone) {
            e.cells.remove(c);
            crack(level, c, -1);
        }
        int[] whole = new int[gone.size()];
        java.util.Arrays.fill(whole, io.github.evmefen.vanillatimber.core.Cut.WHOLE);
        sendNear(level, BlockPos.m_122022_(e.last), new ChopCells(false, gone.toLongArray(), whole));
    }

    private static void crack(ServerLevel level, ChopData.Entry e) {
        // Example: 3 chops of 6 needed gives stage 5. The stage is clamped to 0..9, and the max
        // guards against a needed count of 0.
        int stage = Mth.m_14045_(e.chops * 10 / Math.max(1, e.needed), 0, 9);
        for (long c : e.cells) {
            // In a multi-cell layer, alternate cells crack one stage behind.
            boolean half = e.cells.size() > 1
                    && (BlockPos.m_121983_(c) + BlockPos.m_122015_(c) & 1) == 1;
            crack(level, c, half ? Math.max(0, stage - 1) : stage);
        }
        lastCrack = BlockPos.m_122022_(e.last);
    }

    private static void crack(ServerLevel level, long cell, int stage) {
        BlockPos pos = BlockPos.m_122022_(cell);
        level.m_6801_(crackId(cell), pos, stage);
        cracks++;
        lastStage = stage;
        lastCrack = pos;
    }

    private static void fx(ServerLevel level, ServerPlayer player, Tree tree, BlockPos pos,
                           BlockState state, boolean creak) {
        level.m_5898_(Viewers.local(player) ? null : player,
                2001, pos, Block.m_49956_(state));
        // Leaf particles above the highest trunk log.
        if (tree.leaf() != null) {
            BlockPos top = pos;
            for (var p : tree.parts()) {
                if (!p.leaf() && p.pos().m_123342_() > top.m_123342_()) {
                    top = p.pos();
                }
            }
            // Example: a cw of 2000 gives 2000 * 9 / 20 / 1000.0 = 0.9 as the particle spread.
            double r = tree.cw() * 9 / 20 / 1000.0;
            Fx.particle(level, Fx.leafParticle(tree.leaf()),
                    net.minecraft.world.phys.Vec3.m_82512_(top).m_82520_(0, 1, 0),
                    r, 0.8, r, 0.0, 3);
        }
        if (creak) {
            Fx.creak(level, net.minecraft.world.phys.Vec3.m_82512_(pos));
            creaks++;
        }
    }

    /**
     * Per-level tick: expires masks, sends delayed clears, and every {@link #RESEND} ticks drops
     * cells whose logs are gone and resends all cells.
     */
    public static void tick(ServerLevel level) {
        // Stale packet or tick context from the previous tick is cleared here.
        ctxPlayer = null;
        ticking = null;
        long now = level.m_46467_();

        // Drop masks whose display, player or log is gone, or that went unmined too long.
        if (!MASKS.isEmpty()) {
            for (var it = MASKS.values().iterator(); it.hasNext(); ) {
                var m = it.next();
                if (m.level != level) {
                    continue;
                }
                var gm = (ServerPlayerGameModeAccess) m.player.f_8941_;
                // A player still mining the masked log keeps its mask fresh, even without chops.
                if (gm.timber$isDestroyingBlock() && m.pos.equals(gm.timber$destroyPos())) {
                    m.seen = now;
                }
                // A mask from another level is skipped above. Here a mask goes when its display or
                // player is gone, when it has not been seen for more than MASK_TICKS ticks, or
                // when the block is no longer a trunk.
                if (m.display.m_213877_() || m.player.m_213877_()
                        || now - m.seen > MASK_TICKS
                        || TreeTypes.forTrunk(level.m_8055_(m.pos)) == null) {
                    if (!m.display.m_213877_()) {
                        m.display.m_146870_();
                    }
                    it.remove();
                }
            }
        }

        if (!LATER.isEmpty()) {
            int due = level.m_7654_().m_129921_();
            for (var it = LATER.iterator(); it.hasNext(); ) {
                var d = it.next();
                if (d.level() == level && d.tick() < due) {
                    sendNear(level, BlockPos.m_122022_(d.msg().cells()[0]), d.msg());
                    it.remove();
                }
            }
        }

        if (now % RESEND != 0 || !Config.on(Config.Key.CHOPS)) {
            return;
        }
        ChopData data = ChopData.get(level);
        for (ChopData.Entry e : data.all()) {
            BlockPos last = BlockPos.m_122022_(e.last);
            // Entries whose last chop lies in an unloaded chunk are left untouched until it loads.
            if (!level.m_46805_(last)) {
                continue;
            }
            var gone = new it.unimi.dsi.fastutil.longs.LongArrayList();
            for (long c : e.cells) {
                // Cells in unloaded chunks are kept. Only loaded cells that are no longer logs are
                // dropped.
                if (level.m_46805_(BlockPos.m_122022_(c))
                        && !Placed.isLog(level.m_8055_(BlockPos.m_122022_(c)))) {
                    gone.add(c);
                }
            }
            for (long c : gone) {
                e.cells.remove(c);
                crack(level, c, -1);
            }
            if (!gone.isEmpty()) {
                data.m_77762_();
            }
            // An entry left with no cells is removed. Otherwise its cracks are reapplied at the
            // current stage.
            if (e.cells.isEmpty()) {
                data.remove(e);
            } else {
                crack(level, e);
            }
        }
        // The resend is a full message (true) covering every loaded entry.
        sendAll(level);
    }

    /**
     * The cut box of one cell: across the log for a lone sideways log, otherwise shaped by the
     * run of cut cells along x and z through it.
     */
    static int box(ServerLevel level, ChopData.Entry e, long cell) {
        int step = io.github.evmefen.vanillatimber.core.Cut.step(e.chops, e.needed);
        // Only a lone sideways log is cut across its own axis. A multi-cell entry is always shaped
        // by its runs.
        if (e.cells.size() == 1) {
            BlockState s = level.m_8055_(BlockPos.m_122022_(cell));
            if (!upright(s)) {
                return io.github.evmefen.vanillatimber.core.Cut.across(
                        s.m_61143_(
                                net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61365_)
                                .ordinal(), step);
            }
        }
        var set = new LongOpenHashSet(e.cells);
        int x = BlockPos.m_121983_(cell), y = BlockPos.m_122008_(cell), z = BlockPos.m_122015_(cell);
        int rx0 = x, rx1 = x, rz0 = z, rz1 = z;
        // Each run grows from the cell while the neighbouring cell at the same y is in the entry.
        // Only the straight rows along x and z through the cell count.
        while (set.contains(BlockPos.m_121882_(rx0 - 1, y, z))) {
            rx0--;
        }
        while (set.contains(BlockPos.m_121882_(rx1 + 1, y, z))) {
            rx1++;
        }
        while (set.contains(BlockPos.m_121882_(x, y, rz0 - 1))) {
            rz0--;
        }
        while (set.contains(BlockPos.m_121882_(x, y, rz1 + 1))) {
            rz1++;
        }
        return io.github.evmefen.vanillatimber.core.Cut.shaped(rx0, rx1, rz0, rz1, x, z, step);
    }

    private static ChopCells message(ServerLevel level, ChopData.Entry e, boolean clear) {
        long[] cells = e.cells.toLongArray();
        int[] boxes = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            boxes[i] = clear ? io.github.evmefen.vanillatimber.core.Cut.WHOLE : box(level, e, cells[i]);
        }
        return new ChopCells(false, cells, boxes);
    }

    private static void sendNear(ServerLevel level, BlockPos at, ChopCells msg) {
        if (msg.cells().length == 0) {
            return;
        }
        net.minecraft.world.phys.Vec3 c = net.minecraft.world.phys.Vec3.m_82512_(at);
        for (ServerPlayer p : level.m_6907_()) {
            // Only Viewers.local players within NEAR blocks get the message, compared squared (192
            // * 192 = 36864), and only if they accept the type. Empty messages are never sent.
            if (Viewers.local(p) && p.m_20182_().m_82557_(c) <= NEAR * NEAR
                    && Platform.get().canSend(p,
                    ChopCells.TYPE)) {
                Platform.get().send(p, msg);
                cellMessages++;
                lastCells = msg;
            }
        }
    }

    private static void sendCells(ServerLevel level, ChopData.Entry e, BlockPos at) {
        sendNear(level, at, message(level, e, false));
    }

    private static ChopCells all(ServerLevel level) {
        List<ChopData.Entry> entries = ChopData.get(level).all();
        var cells = new it.unimi.dsi.fastutil.longs.LongArrayList();
        var boxes = new it.unimi.dsi.fastutil.ints.IntArrayList();
        for (var e : entries) {
            // Skip entries whose last chop lies in an unloaded chunk.
            if (!level.m_46805_(BlockPos.m_122022_(e.last))) {
                continue;
            }
            for (long c : e.cells) {
                cells.add(c);
                boxes.add(box(level, e, c));
            }
        }
        return new ChopCells(true, cells.toLongArray(), boxes.toIntArray());
    }

    private static void sendAll(ServerLevel level) {
        ChopCells msg = null;
        for (ServerPlayer p : level.m_6907_()) {
            if (Viewers.local(p) && Platform.get().canSend(p,
                    ChopCells.TYPE)) {
                // The full message is built only once, and only if some player will receive it.
                if (msg == null) {
                    msg = all(level);
                }
                Platform.get().send(p, msg);
                cellMessages++;
                lastCells = msg;
            }
        }
    }

    public static void sendCells(ServerPlayer player) {
        if (!Viewers.local(player) || !Platform.get().canSend(
                player, ChopCells.TYPE)) {
            return;
        }
        Platform.get().send(player, all((ServerLevel) player.m_9236_()));
        cellMessages++;
    }

    private static Settings settings() {
        Config.Key[] keys = Config.Key.values();
        List<String> tools = Config.tools().entries();
        // Tool entries whose key would be longer than 64 characters are left out.
        List<String> extra = new ArrayList<>();
        for (String t : tools) {
            // "tool:" is 5 characters, so tool entries longer than 59 characters are dropped.
            if ((Settings.TOOL + t).length() <= 64) {
                extra.add(Settings.TOOL + t);
            }
        }
        String[] names = new String[keys.length + extra.size()];
        // Tool names are appended after the keys, and their values stay 0.
        int[] values = new int[names.length];
        for (int i = 0; i < keys.length; i++) {
            names[i] = keys[i].json;
            values[i] = Config.get(keys[i]);
        }
        for (int i = 0; i < extra.size(); i++) {
            names[keys.length + i] = extra.get(i);
        }
        return new Settings(names, values);
    }

    public static void sendSettings(ServerPlayer player) {
        if (Platform.get().canSend(
                player, Settings.TYPE)) {
            Platform.get().send(player, settings());
        }
    }

    /** Pushes the settings to every player when they changed since the last push. */
    public static void sync(net.minecraft.server.MinecraftServer server) {
        Settings now = settings();
        // The settings are rebuilt every call, but players get them only when they differ from the
        // last push.
        if (now.same(sent)) {
            return;
        }
        sent = now;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            sendSettings(p);
        }
    }

    public static void leave(ServerPlayer player) {
        LAST.remove(player.m_20148_());
        dropMask(player.m_20148_());
    }

    static void stopping() {
        // All state here is static. It is reset so nothing carries into the next run.
        fin = null;
        ctxPlayer = null;
        ticking = null;
        LAST.clear();
        LATER.clear();
        sent = null;
        for (var m : MASKS.values()) {
            if (!m.display.m_213877_()) {
                m.display.m_146870_();
            }
        }
        MASKS.clear();
    }

    public static int entries(ServerLevel level) {
        return ChopData.get(level).all().size();
    }

    /** {chops, needed, packed last chopped position} of the first entry, or null. */
    public static long[] progress(ServerLevel level) {
        List<ChopData.Entry> all = ChopData.get(level).all();
        if (all.isEmpty()) {
            return null;
        }
        // Only the first entry in the order of all() is reported.
        var e = all.get(0);
        return new long[]{e.chops, e.needed, e.last};
    }

    /** {chops, needed, cell...} of the entry holding this cell, or null. */
    public static long[] cutAt(ServerLevel level, BlockPos pos) {
        for (var e : ChopData.get(level).all()) {
            if (!e.cells.contains(pos.m_121878_())) {
                continue;
            }
            // Layout: index 0 is chops, index 1 is needed, then one packed position per cell.
            long[] out = new long[2 + e.cells.size()];
            out[0] = e.chops;
            out[1] = e.needed;
            int i = 2;
            for (long c : e.cells) {
                out[i++] = c;
            }
            return out;
        }
        return null;
    }

    public static void clear(ServerLevel level) {
        ChopData data = ChopData.get(level);
        for (ChopData.Entry e : data.all()) {
            for (long c : e.cells) {
                crack(level, c, -1);
            }
            sendNear(level, BlockPos.m_122022_(e.last), message(level, e, true));
            data.remove(e);
        }
        // Forgetting the last chop ticks means the next chop after a clear always counts.
        LAST.clear();
    }

    /** The cut box of the cell at pos, or WHOLE when no entry holds it. */
    public static int cellBox(ServerLevel level, BlockPos pos) {
        for (var e : ChopData.get(level).all()) {
            if (e.cells.contains(pos.m_121878_())) {
                return box(level, e, pos.m_121878_());
            }
        }
        return io.github.evmefen.vanillatimber.core.Cut.WHOLE;
    }
}
