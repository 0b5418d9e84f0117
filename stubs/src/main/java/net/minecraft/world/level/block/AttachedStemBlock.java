// Stand-in for the host game: a stem grown onto its fruit, named by the keys of its plain stem, the fruit and the seed.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class AttachedStemBlock extends BushBlock {
    private final ResourceKey<Block> stem, fruit;
    private final ResourceKey<Item> seed;

    public AttachedStemBlock(ResourceKey<Block> stem, ResourceKey<Block> fruit, ResourceKey<Item> seed, Properties properties) {
        super(properties);
        this.stem = stem;
        this.fruit = fruit;
        this.seed = seed;
    }

    @Override protected MapCodec<AttachedStemBlock> codec() { return simpleCodec(p -> new AttachedStemBlock(stem, fruit, seed, p)); }
}
