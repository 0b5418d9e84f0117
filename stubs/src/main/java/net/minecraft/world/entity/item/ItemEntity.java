// Stand-in for the host game: an item stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private final ItemStack item;
    /**
     * Only stored; the game's item entity counts it down each tick and allows pickup only at zero.
     */
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        this(level, x, y, z, item);
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    /** Ticks before a player can pick it up. */
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void m_32010_(int ticks) { setPickUpDelay(ticks); }

    @Override public float getBbWidth() { return 0.25f; }
    @Override public float getBbHeight() { return 0.25f; }

    public ItemStack getItem() { return item; }
    public ItemStack m_32055_() { return getItem(); }
}
