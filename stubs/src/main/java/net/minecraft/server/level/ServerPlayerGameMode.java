// Stand-in for the host game: a player's game mode on the server, its mining of blocks (survival mining takes as
// many ticks as the block's hardness and the held tool ask) and its use of blocks.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import standin.LoaderEvents;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected ServerLevel f_9244_;
    protected final ServerPlayer player;
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private int gameTicks, destroyProgressStart, delayedTickStart;
    private boolean isDestroyingBlock, hasDelayedDestroy;
    private BlockPos destroyPos = BlockPos.ZERO, delayedDestroyPos = BlockPos.ZERO;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = f_9245_ = player;
        level = f_9244_ = player.serverLevel();
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public GameType m_9290_() { return getGameModeForPlayer(); }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        return true;
    }

    /** Counts the tick and finishes a break that was let go of before it was done. */
    public void tick() {
        gameTicks++;
        if (!hasDelayedDestroy) return;
        BlockState state = level.getBlockState(delayedDestroyPos);
        if (state.isAir()) {
            hasDelayedDestroy = false;
        } else if (state.getDestroyProgress(player, level, delayedDestroyPos) * (gameTicks - delayedTickStart + 1) >= 1f) {
            hasDelayedDestroy = false;
            destroyBlock(delayedDestroyPos);
        }
    }

    /** The client starts, stops or gives up mining a block. */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight,
                                       int sequence) {
        if (!player.canInteractWithBlock(pos, 1.0) || pos.getY() >= maxBuildHeight) return;
        BlockState state = level.getBlockState(pos);
        switch (action) {
            case START_DESTROY_BLOCK -> {
                destroyProgressStart = gameTicks;
                float progress = player.isCreative() ? 1f : state.getDestroyProgress(player, level, pos);
                if (!state.isAir() && progress >= 1f) {
                    destroyBlock(pos);
                } else {
                    isDestroyingBlock = true;
                    destroyPos = pos.immutable();
                }
            }
            case STOP_DESTROY_BLOCK -> {
                if (!pos.equals(destroyPos)) return;
                isDestroyingBlock = false;
                if (state.getDestroyProgress(player, level, pos) * (gameTicks - destroyProgressStart + 1) >= 0.7f) {
                    destroyBlock(pos);
                } else if (!hasDelayedDestroy) {
                    hasDelayedDestroy = true;
                    delayedDestroyPos = pos;
                    delayedTickStart = destroyProgressStart;
                }
            }
            case ABORT_DESTROY_BLOCK -> isDestroyingBlock = false;
        }
    }

    /** The player breaks the block: the loader's break hooks, the tool's wear, the block's drops. */
    public boolean m_9280_(BlockPos pos) { return destroyBlock(pos); }
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!LoaderEvents.breakBefore(level, player, pos, state)) return false;
        if (!player.getMainHandItem().getItem().canAttackBlock(state, level, pos, player)
                || player.blockActionRestricted(level, pos, gameModeForPlayer)) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        boolean removed = level.removeBlock(pos, false);
        if (!player.isCreative()) {
            ItemStack tool = player.getMainHandItem();
            ItemStack used = tool.copy();
            boolean correct = player.hasCorrectToolForDrops(state);
            tool.mineBlock(level, state, pos, player);
            if (removed && correct) state.getBlock().playerDestroy(level, player, pos, state, blockEntity, used);
        }
        LoaderEvents.breakAfter(level, player, pos, state, blockEntity);
        return true;
    }

    /** A right-click on a block: the mods' use callbacks first, then the block's own use with the main hand, then the
     *  item's use on the block. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (r != InteractionResult.PASS) return r;
        if (hand == InteractionHand.MAIN_HAND) r = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
        return r != InteractionResult.PASS ? r : stack.useOn(new UseOnContext(player, hand, hit));
    }
}
