// Stand-in for the host game: a player, with an inventory and a reach.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();

    protected Player(Level level) { super(level); }

    public Inventory getInventory() { return inventory; }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    @Override public boolean hasInfiniteMaterials() { return isCreative(); }

    @Override public float getEyeHeight() { return 1.62f; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Whether the block lies within reach of the eyes (4.5 blocks, 5 in creative), plus {@code extra}. */
    public boolean canInteractWithBlock(BlockPos pos, double extra) {
        double ex = getX(), ey = getY() + getEyeHeight(), ez = getZ();
        double dx = Math.max(0, Math.max(pos.getX() - ex, ex - pos.getX() - 1));
        double dy = Math.max(0, Math.max(pos.getY() - ey, ey - pos.getY() - 1));
        double dz = Math.max(0, Math.max(pos.getZ() - ez, ez - pos.getZ() - 1));
        double reach = (isCreative() ? 5.0 : 4.5) + extra;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }
}
