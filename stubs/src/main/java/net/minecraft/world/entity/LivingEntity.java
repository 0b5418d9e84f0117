// Stand-in for the host game: an entity that holds items in its hands, swings its arms and has status effects (given
// by the effect command, for good).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
    /** The arm's swing: under way, with which hand, and its ticks so far (it takes six). */
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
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
    public void m_21008_(InteractionHand hand, ItemStack stack) { setItemInHand(hand, stack); }
    public ItemStack m_21205_() { return getMainHandItem(); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** Whether it uses items up without losing them (a creative player). */
    public boolean hasInfiniteMaterials() { return false; }

    /** Starts a swing of the arm; on the server, the players nearby are shown it, this one too when updateSelf. */
    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
        if (level() instanceof ServerLevel server) {
            ClientboundAnimatePacket packet = new ClientboundAnimatePacket(getId(),
                    hand == InteractionHand.MAIN_HAND ? ClientboundAnimatePacket.SWING_MAIN_HAND : ClientboundAnimatePacket.SWING_OFF_HAND);
            for (ServerPlayer p : server.players()) if (updateSelf || p != this) p.connection.send(packet);
        }
    }

    /** How far the swing has gone in a frame, 0 to 1; 0 when there is none. */
    public float getAttackAnim(float partialTick) { return swinging ? (swingTime + partialTick) / 6f : 0; }

    protected void updateSwingTime() {
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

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
    public boolean m_21023_(Holder<MobEffect> effect) { return hasEffect(effect); }

    /** Gives the effect (the stand-in's effects last until the entity is gone). */
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
}
