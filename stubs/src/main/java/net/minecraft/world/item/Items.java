// Stand-in for the host game: the items the mods and the stand-in world use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new BlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item SUGAR_CANE = register("sugar_cane", new BlockItem(Blocks.SUGAR_CANE, new Item.Properties()));
    public static final Item BAMBOO = register("bamboo", new BlockItem(Blocks.BAMBOO, new Item.Properties()));
    public static final Item CACTUS = register("cactus", new BlockItem(Blocks.CACTUS, new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item APPLE = register("apple", new Item(new Item.Properties()));
    public static final Item WOODEN_HOE = register("wooden_hoe", new HoeItem(Tiers.WOOD, new Item.Properties()));
    /**
     * Unlike the game, where netherite tools are made fire resistant, both netherite items here
     * get plain properties, so they carry no such setting.
     */
    public static final Item NETHERITE_HOE = register("netherite_hoe", new HoeItem(Tiers.NETHERITE, new Item.Properties()));

    public static final Item OAK_LOG = register("oak_log", new BlockItem(Blocks.OAK_LOG, new Item.Properties()));
    public static final Item SPRUCE_LOG = register("spruce_log", new BlockItem(Blocks.SPRUCE_LOG, new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties()));
    public static final Item NETHERITE_AXE = register("netherite_axe", new AxeItem(Tiers.NETHERITE, new Item.Properties()));
    public static final Item BIRCH_LOG = register("birch_log", new BlockItem(Blocks.BIRCH_LOG, new Item.Properties()));
    public static final Item f_42396_ = NETHERITE_AXE;

    private Items() {}

    private static Item register(String name, Item item) { return BuiltInRegistries.ITEM.register(name, item); }
}
