// Stand-in for the host game: a stack of items.
package net.minecraft.world.item;

public final class ItemStack {}
