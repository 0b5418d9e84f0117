// Stand-in for the host game: an enchantment, named by its id.
package net.minecraft.world.item.enchantment;

public record Enchantment(String id) {}
