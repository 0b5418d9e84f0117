package io.github.evmefen.harvestsweep.sweep;

import io.github.evmefen.harvestsweep.Config;
import io.github.evmefen.harvestsweep.harvest.CropKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The server's answer to a player's right-click on a block: a sweep, a single cut, or PASS to the game. */
public final class Hook {
    private Hook() {}

    /**
     * A hoe (in the main hand, or in the off hand with the main hand free) on a ripe crop sweeps the band of
     * cells in front of the player; an empty hand cuts only the clicked plant. Anything else passes, as does
     * a click within the cooldown.
     */
    public static InteractionResult decide(ServerPlayer player, ServerLevel level, BlockPos pos) {
        Config cfg = Config.get();
        if (!cfg.sweep || player.isSpectator() || player.isShiftKeyDown()) return InteractionResult.PASS;
        BlockState st = level.getBlockState(pos);
        if (!CropKind.supported(st) || !CropKind.enabled(st, cfg.sugarCane, cfg.cactus, cfg.bamboo)) return InteractionResult.PASS;
        BlockPos clicked = CropKind.anchor(level, pos);
        BlockState at = level.getBlockState(clicked);
        if (!CropKind.ripe(level, clicked, at)) return InteractionResult.PASS;
        ItemStack main = player.getMainHandItem();
        InteractionHand hand;
        if (Tiers.isHoe(main)) hand = InteractionHand.MAIN_HAND;
        else if (CropKind.handFree(main, at, cfg.farmItems) && Tiers.isHoe(player.getOffhandItem())) hand = InteractionHand.OFF_HAND;
        else if (main.isEmpty()) hand = null;
        else return InteractionResult.PASS;
        if (Sweeps.cooling(player, cfg.cooldownTicks)) return InteractionResult.PASS;

        int swing = swingTicks(player), contact = Arc.contactTick(swing, cfg.strikeStart);
        // Looking nearly straight down, the body yaw sets the direction.
        int dir = Arc.snap(player.getXRot() > 89f ? player.yBodyRot : player.getYRot());
        boolean right = (hand != InteractionHand.OFF_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        List<BlockPos> cells = new ArrayList<>();
        List<Integer> delays = new ArrayList<>();
        if (hand == null) {
            cells.add(clicked);
            delays.add(contact);
        } else {
            int tier = Tiers.of(player.getItemInHand(hand));
            boolean feet = cfg.originFeet;
            List<Arc.Cell> band = Arc.cells(dir, cfg.width[tier - 1], cfg.depth[tier - 1],
                    feet ? player.blockPosition().getX() : clicked.getX(), feet ? player.blockPosition().getZ() : clicked.getZ(),
                    feet ? 1 : 0, right);
            List<Arc.Cell> kept = new ArrayList<>();
            for (Arc.Cell c : band) {
                int y = Arc.pickY(clicked.getY(), cfg.yRange, yy -> {
                    BlockPos bp = new BlockPos(c.x(), yy, c.z());
                    BlockState bs = level.getBlockState(bp);
                    return CropKind.supported(bs) && CropKind.enabled(bs, cfg.sugarCane, cfg.cactus, cfg.bamboo)
                            && CropKind.ripe(level, bp, bs);
                });
                if (y == Integer.MIN_VALUE || !player.canInteractWithBlock(new BlockPos(c.x(), y, c.z()), 1.0)) continue;
                kept.add(c);
                cells.add(new BlockPos(c.x(), y, c.z()));
            }
            if (kept.isEmpty()) return InteractionResult.PASS;
            int[] col = Arc.columnIndex(kept);
            for (int i = 0; i < kept.size(); i++)
                delays.add(Arc.columnTick(swing, cfg.strikeStart, cfg.strikeEnd, col[i], col[col.length - 1] + 1));
        }
        Sweeps.start(player, level, hand, dir, right, swing, contact, clicked, cells, delays);
        return InteractionResult.SUCCESS;
    }

    /** A swing of 6 ticks, shorter with haste and longer with mining fatigue, as the client times it. */
    static int swingTicks(ServerPlayer p) {
        if (MobEffectUtil.hasDigSpeed(p)) return Math.max(1, 6 - (1 + MobEffectUtil.getDigSpeedAmplification(p)));
        if (p.hasEffect(MobEffects.DIG_SLOWDOWN)) return 6 + (1 + p.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier()) * 2;
        return 6;
    }
}
