// Stand-in for the host game: Unbreaking, which lets a tool skip some of its wear.
package net.minecraft.world.item.enchantment;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class DigDurabilityEnchantment {
    private DigDurabilityEnchantment() {}

    /** Whether one point of wear is skipped: a chance of level in level + 1. */
    public static boolean shouldIgnoreDurabilityDrop(ItemStack stack, int level, RandomSource random) {
        return level > 0 && random.nextInt(level + 1) > 0;
    }
    public static boolean m_220282_(ItemStack stack, int level, RandomSource random) { return shouldIgnoreDurabilityDrop(stack, level, random); }
}
