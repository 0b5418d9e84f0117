package io.github.evmefen.harvestsweep.sweep;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.block.Block;

/** Hoes and their rank, 1 (wood, gold) to 5 (netherite), which picks the band's width and depth. */
public final class Tiers {
    private static final net.minecraft.world.item.Tiers[] LADDER = {net.minecraft.world.item.Tiers.WOOD,
            net.minecraft.world.item.Tiers.STONE, net.minecraft.world.item.Tiers.IRON,
            net.minecraft.world.item.Tiers.DIAMOND, net.minecraft.world.item.Tiers.NETHERITE};

    private Tiers() {}

    public static boolean isHoe(ItemStack stack) {
        return stack.getItem() instanceof HoeItem;
    }

    /**
     * The rank of the hoe's tier: a modded tier that shares a game tier's incorrect-blocks tag ranks with it;
     * one with a tag of its own ranks with the best game tier that wears out no later than it does.
     */
    public static int of(ItemStack hoe) {
        Tier tier = ((HoeItem) hoe.getItem()).getTier();
        TagKey<Block> tag = tier.getIncorrectBlocksForDrops();
        if (tag.equals(net.minecraft.world.item.Tiers.GOLD.getIncorrectBlocksForDrops())) return 1;
        int byUses = 1;
        for (int i = 0; i < LADDER.length; i++) {
            if (tag.equals(LADDER[i].getIncorrectBlocksForDrops())) return i + 1;
            if (LADDER[i].getUses() <= tier.getUses()) byUses = i + 1;
        }
        return byUses;
    }
}
