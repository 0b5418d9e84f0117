// Stand-in for the host game: the game's kinds of statistics the mods award.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_BROKEN = new StatType<>("broken");
    public static final StatType<Item> f_12983_ = ITEM_BROKEN;

    private Stats() {}
}
