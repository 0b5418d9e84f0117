// Stand-in for the host game: a stem grown onto its fruit, named by the keys of its plain stem, the fruit and the seed.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class AttachedStemBlock extends BushBlock {
    public AttachedStemBlock(ResourceKey<Block> stem, ResourceKey<Block> fruit, ResourceKey<Item> seed, Properties properties) { super(properties); }
}
