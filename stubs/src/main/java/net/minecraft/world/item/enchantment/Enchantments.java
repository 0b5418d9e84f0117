// Stand-in for the host game: the enchantments the mods read.
package net.minecraft.world.item.enchantment;

public final class Enchantments {
    public static final Enchantment UNBREAKING = new Enchantment("minecraft:unbreaking");
    public static final Enchantment f_44986_ = UNBREAKING;

    private Enchantments() {}
}
