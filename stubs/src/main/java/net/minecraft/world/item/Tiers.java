// Stand-in for the host game: the game's tool materials.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum Tiers implements Tier {
    WOOD(BlockTags.INCORRECT_FOR_WOODEN_TOOL, 59, 2f, 0f, 15),
    STONE(BlockTags.INCORRECT_FOR_STONE_TOOL, 131, 4f, 1f, 5),
    IRON(BlockTags.INCORRECT_FOR_IRON_TOOL, 250, 6f, 2f, 14),
    DIAMOND(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1561, 8f, 3f, 10),
    GOLD(BlockTags.INCORRECT_FOR_GOLD_TOOL, 32, 12f, 0f, 22),
    NETHERITE(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2031, 9f, 4f, 15);

    private final TagKey<Block> incorrect;
    private final int uses, enchantmentValue;
    private final float speed, damage;

    Tiers(TagKey<Block> incorrect, int uses, float speed, float damage, int enchantmentValue) {
        this.incorrect = incorrect;
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
    }

    @Override public int getUses() { return uses; }
    @Override public float getSpeed() { return speed; }
    @Override public float getAttackDamageBonus() { return damage; }
    @Override public TagKey<Block> getIncorrectBlocksForDrops() { return incorrect; }
    @Override public int getEnchantmentValue() { return enchantmentValue; }
    /**
     * Every tier here gives the empty ingredient, so no tool can be repaired; the game's tiers
     * name their material, such as planks or iron ingots.
     */
    @Override public Ingredient getRepairIngredient() { return Ingredient.EMPTY; }
}
