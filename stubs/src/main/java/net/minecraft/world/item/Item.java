// Stand-in for the host game: a kind of item, with its stack size and durability.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    /** The item that places each block. */
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize, maxDamage;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
    }

    /** The block's item; air when the block has none. */
    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    @Override public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public ItemStack m_7968_() { return getDefaultInstance(); }

    /** How fast it mines the block (a hand's speed for most items). */
    public float getDestroySpeed(ItemStack stack, BlockState state) { return 1f; }

    public boolean isCorrectToolForDrops(BlockState state) { return false; }

    /** Whether a player holding it may break the block at all. */
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) { return true; }
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return canAttackBlock(state, level, pos, player); }

    /** It mined the block; tools take wear here. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }

    /** Used on a block, after the block's own use passed. */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public int getMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private int maxStackSize = 64, maxDamage;

        /** Wears out after that many uses; such items do not stack. */
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
