// Stand-in for the host game: the game's item tags the mods name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> SAPLINGS = TagKey.create(Registries.ITEM, new ResourceLocation("minecraft", "saplings"));
    public static final TagKey<Item> f_13180_ = SAPLINGS;

    private ItemTags() {}
}
