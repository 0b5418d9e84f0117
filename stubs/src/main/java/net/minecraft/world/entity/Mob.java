// Stand-in for the host game: a creature (it has no mind of its own in the stand-in world).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    /**
     * Kept here per mob; in the game, getType is declared on Entity itself.
     */
    private final EntityType<?> type;
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(level);
        this.type = type;
    }

    public EntityType<?> getType() { return type; }

    @Override public float getBbWidth() { return type.getWidth(); }
    @Override public float getBbHeight() { return type.getHeight(); }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return hands[slot == EquipmentSlot.MAINHAND ? 0 : 1]; }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { hands[slot == EquipmentSlot.MAINHAND ? 0 : 1] = stack; }

    @Override public String toString() { return type + " at " + position(); }
}
