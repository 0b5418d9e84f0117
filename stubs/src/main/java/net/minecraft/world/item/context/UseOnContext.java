// Stand-in for the host game: a player using an item on a block: who, with which hand, and where the click landed.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    protected final InteractionHand hand;
    protected final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    public Player getPlayer() { return player; }
    public Player m_43723_() { return getPlayer(); }

    /**
     * The level comes from the player here, while the game's context stores its own level, so that
     * one also works with no player.
     */
    public Level getLevel() { return player.level(); }
    public Level m_43725_() { return getLevel(); }

    public BlockPos getClickedPos() { return hit.getBlockPos(); }
    public BlockPos m_8083_() { return getClickedPos(); }

    public Direction getClickedFace() { return hit.getDirection(); }

    public ItemStack getItemInHand() { return player.getItemInHand(hand); }
}
