// Stand-in for the host game: reads the enchantments on an item stack.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** The enchantment's level on the stack: the stand-in world has no enchanting, so its items carry none. */
    public static int getItemEnchantmentLevel(Enchantment enchantment, ItemStack stack) { return 0; }
    public static int m_44843_(Enchantment enchantment, ItemStack stack) { return getItemEnchantmentLevel(enchantment, stack); }
}
