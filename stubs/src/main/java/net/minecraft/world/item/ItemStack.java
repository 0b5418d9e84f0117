// Stand-in for the host game: a count of one item, with the wear it has taken.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, 0);
    /** A stack as saved: its item's id, count and wear. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            Codec.INT.optionalFieldOf("damage", 0).forGetter(ItemStack::getDamageValue))
            .apply(i, (id, count, damage) -> new ItemStack(BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(id)).orElse(Items.AIR), count, damage)));
    private final Item item;
    private int count, damage;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, 0); }

    private ItemStack(Item item, int count, int damage) {
        this.item = item;
        this.count = count;
        this.damage = damage;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public boolean m_41619_() { return isEmpty(); }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Item m_41720_() { return getItem(); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean m_150930_(Item other) { return is(other); }
    public boolean is(TagKey<Item> tag) { return !isEmpty() && BuiltInRegistries.ITEM.wrapAsHolder(item).is(tag); }
    public boolean m_204117_(TagKey<Item> tag) { return is(tag); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public int m_41613_() { return getCount(); }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public void m_41774_(int n) { shrink(n); }
    public int getMaxStackSize() { return getItem().getMaxStackSize(); }
    public int getDamageValue() { return damage; }
    public int m_41773_() { return getDamageValue(); }
    public void setDamageValue(int damage) { this.damage = Math.max(0, damage); }
    public void m_41721_(int damage) { setDamageValue(damage); }
    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public int m_41776_() { return getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public boolean m_41763_() { return isDamageableItem(); }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, damage); }
    public ItemStack m_41777_() { return copy(); }

    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }
    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(state); }

    /** It mined the block: a tool wears. */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) { getItem().mineBlock(this, level, state, pos, player); }
    public void m_41686_(Level level, BlockState state, BlockPos pos, Player player) { mineBlock(level, state, pos, player); }

    /**
     * Hands the context straight to the item; the game's stack first turns away an adventure
     * player lacking a can-place-on rule and counts the use as a statistic.
     */
    public InteractionResult useOn(UseOnContext context) { return isEmpty() ? InteractionResult.PASS : getItem().useOn(context); }

    /** Wears the item by {@code amount}; worn through, it breaks (the stack loses one). Creative players do not
     *  wear their tools. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Wear is added in full here: the game also lets Unbreaking skip points, and on breaking
        // tells players around through the entity's break event.
        if (!isDamageableItem() || entity.hasInfiniteMaterials()) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Compares only item and wear; the game compares every data component, such as names and
        // enchantments.
        return a.is(b.getItem()) && a.damage == b.damage;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
