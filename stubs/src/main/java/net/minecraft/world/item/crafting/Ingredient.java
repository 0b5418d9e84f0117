// Stand-in for the host game: what repairs a tool (the stand-in's tools are repaired with nothing).
package net.minecraft.world.item.crafting;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient();

    private Ingredient() {}
}
