package io.github.evmefen.harvestsweep.sweep;

import io.github.evmefen.harvestsweep.harvest.CropKind;
import io.github.evmefen.harvestsweep.net.SweepPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The sweeps under way: each cell is cut at its tick, its drops go into the sweeper's inventory, crops
 * are replanted and tall plants cut down to their bottom block. A sweep costs its hoe one point of wear
 * and starts the sweeper's cooldown.
 */
public final class Sweeps {
    /** Players within this many blocks of a sweep are sent it. */
    private static final double RANGE = 64;
    private static final Map<ServerLevel, List<Cut>> PENDING = new WeakHashMap<>();
    /** By player object: a new world's player (its game time restarting) starts without a cooldown. */
    private static final Map<ServerPlayer, Long> LAST_START = new WeakHashMap<>();

    private record Cut(ServerPlayer player, ItemStack tool, BlockPos cell, long at) {}

    private Sweeps() {}

    static boolean cooling(ServerPlayer player, int cooldownTicks) {
        Long last = LAST_START.get(player);
        return last != null && player.serverLevel().getGameTime() < last + cooldownTicks;
    }

    public static void clearCooldown(ServerPlayer player) {
        LAST_START.remove(player);
    }

    /** Queues the cells' cuts, wears the hoe (none for a cut by hand, {@code hand} null) and sends the sweep. */
    static void start(ServerPlayer player, ServerLevel level, InteractionHand hand, int dir, boolean fromRight,
                      int swing, int contact, BlockPos origin, List<BlockPos> cells, List<Integer> delays) {
        long now = level.getGameTime();
        LAST_START.put(player, now);
        ItemStack tool = hand == null ? ItemStack.EMPTY : player.getItemInHand(hand);
        if (hand != null) tool.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        List<Cut> queue = PENDING.computeIfAbsent(level, l -> new ArrayList<>());
        List<SweepPayload.Cell> sent = new ArrayList<>();
        for (int i = 0; i < cells.size(); i++) {
            BlockPos c = cells.get(i);
            queue.add(new Cut(player, tool, c, now + delays.get(i)));
            sent.add(new SweepPayload.Cell(c.getX() - origin.getX(), c.getY() - origin.getY(), c.getZ() - origin.getZ(), delays.get(i)));
        }
        SweepPayload payload = new SweepPayload(player.getId(), hand == null, hand != InteractionHand.OFF_HAND, swing,
                contact, dir, fromRight, origin, sent);
        for (ServerPlayer p : level.players())
            if (p.distanceToSqr(origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5) < RANGE * RANGE)
                ServerPlayNetworking.send(p, payload);
    }

    /** Cuts the cells whose tick has come. */
    public static void tick(ServerLevel level) {
        run(level, level.getGameTime());
    }

    /** Cuts every queued cell of the level now. */
    public static void finishAll(ServerLevel level) {
        run(level, Long.MAX_VALUE);
    }

    private static void run(ServerLevel level, long until) {
        List<Cut> queue = PENDING.get(level);
        if (queue == null) return;
        List<Cut> due = new ArrayList<>();
        for (Iterator<Cut> it = queue.iterator(); it.hasNext(); ) {
            Cut c = it.next();
            if (c.at <= until) {
                due.add(c);
                it.remove();
            }
        }
        for (Cut c : due) cut(level, c);
    }

    private static void cut(ServerLevel level, Cut c) {
        BlockState st = level.getBlockState(c.cell);
        // The cell may have changed since the sweep began.
        if (!CropKind.supported(st) || !CropKind.ripe(level, c.cell, st)) return;
        Item seed = st.getBlock().asItem();
        List<BlockPos> column = CropKind.column(level, c.cell);
        // From the top down, so no block is left standing on air.
        for (int n = column.size() - 1; n >= 0; n--) {
            BlockPos at = column.get(n);
            BlockState old = level.getBlockState(at), left = CropKind.replant(old);
            List<ItemStack> drops = Block.getDrops(old, level, at, null, c.player, c.tool);
            if (!left.isAir()) {
                // Replanting takes one of the plant's own items from the drops.
                for (ItemStack d : drops) if (d.is(seed)) {
                    d.shrink(1);
                    break;
                }
            }
            level.setBlock(at, left, Block.UPDATE_ALL);
            for (ItemStack d : drops) {
                // What does not fit drops at the player's feet.
                if (!d.isEmpty() && !c.player.getInventory().add(d)) Block.popResource(level, c.player.blockPosition(), d);
            }
        }
    }
}
