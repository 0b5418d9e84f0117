// Stand-in for the host game: a player, with an inventory and a reach.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final GameProfile gameProfile;
    /** Statistics counted so far, and the food exhaustion taken. */
    public final Map<Stat<?>, Integer> stats = new HashMap<>();
    public float exhaustion;

    protected Player(Level level) { this(level, "Player"); }

    /** A player of that name, with the id the game gives a player of that name who plays offline. */
    protected Player(Level level, String name) {
        super(level);
        setUUID(UUIDUtil.createOfflinePlayerUUID(name));
        gameProfile = new GameProfile(getUUID(), name);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override public String getScoreboardName() { return gameProfile.getName(); }

    @Override public float getBbWidth() { return 0.6f; }
    @Override public float getBbHeight() { return 1.8f; }

    /** Whether the game mode keeps this player from changing the block (spectators and adventure players may not). */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType mode) {
        return mode == GameType.SPECTATOR || mode == GameType.ADVENTURE;
    }
    public boolean m_36187_(Level level, BlockPos pos, GameType mode) { return blockActionRestricted(level, pos, mode); }

    public void awardStat(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }
    public void m_36246_(Stat<?> stat) { awardStat(stat); }

    public void causeFoodExhaustion(float amount) { exhaustion += amount; }
    public void m_36399_(float amount) { causeFoodExhaustion(amount); }

    /** A message on the action bar, or in the chat. */
    public void displayClientMessage(Component message, boolean actionBar) {}
    public void m_5661_(Component message, boolean actionBar) { displayClientMessage(message, actionBar); }

    /** The held item's speed on the block, faster with haste. */
    public float getDestroySpeed(BlockState state) {
        float speed = getMainHandItem().getDestroySpeed(state);
        return MobEffectUtil.hasDigSpeed(this) ? speed * (1 + 0.2f * (MobEffectUtil.getDigSpeedAmplification(this) + 1)) : speed;
    }

    /** Whether breaking the block drops it: always, unless it asks for a right tool the held item is not. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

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
