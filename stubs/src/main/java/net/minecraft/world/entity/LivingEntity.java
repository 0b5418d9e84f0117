// Stand-in for the host game: an entity that holds items in its hands and has status effects (none are given in
// the stand-in world).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    public float yBodyRot;
    private float health = getMaxHealth();

    protected LivingEntity(Level level) { super(level); }

    @Override
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        super.moveTo(x, y, z, yRot, xRot);
        yBodyRot = yRot;
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(getSlotForHand(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(getSlotForHand(hand), stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack m_21205_() { return getMainHandItem(); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** Whether it uses items up without losing them (a creative player). */
    public boolean hasInfiniteMaterials() { return false; }

    /** Tells the players around that the item in that slot broke (the stand-in shows nothing). */
    public void broadcastBreakEvent(EquipmentSlot slot) {}
    public void m_21166_(EquipmentSlot slot) { broadcastBreakEvent(slot); }

    public float getMaxHealth() { return 20f; }
    public float getHealth() { return health; }

    @Override public boolean isAlive() { return super.isAlive() && health > 0; }

    /** Takes the damage; false when it could not be hurt. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0) return false;
        health = Math.max(0, health - amount);
        return true;
    }

    /** Pushed away from the direction (x, z) with that strength, and a little up. */
    public void knockback(double strength, double x, double z) {
        if (strength <= 0) return;
        double len = Math.sqrt(x * x + z * z);
        Vec3 old = getDeltaMovement();
        setDeltaMovement(new Vec3(old.x / 2 - x / len * strength, Math.min(0.4, old.y / 2 + strength), old.z / 2 - z / len * strength));
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
}
