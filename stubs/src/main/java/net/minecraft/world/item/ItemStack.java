// Stand-in for the host game: a stack of items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public boolean m_41619_() { return isEmpty(); }

    public Item getItem() { return item; }
    public Item m_41720_() { return getItem(); }

    public boolean is(TagKey<Item> tag) { return !isEmpty() && BuiltInRegistries.ITEM.wrapAsHolder(item).is(tag); }
    public boolean m_204117_(TagKey<Item> tag) { return is(tag); }
}
