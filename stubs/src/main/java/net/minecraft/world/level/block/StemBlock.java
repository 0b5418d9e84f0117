// Stand-in for the host game: a stem that grows its fruit beside it, named by the keys of the fruit, its attached stem and the seed.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class StemBlock extends BushBlock {
    public StemBlock(ResourceKey<Block> fruit, ResourceKey<Block> attachedStem, ResourceKey<Item> seed, Properties properties) { super(properties); }
}
