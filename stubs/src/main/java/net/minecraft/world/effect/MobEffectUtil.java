// Stand-in for the host game: the effects that change how fast an entity digs.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public final class MobEffectUtil {
    private MobEffectUtil() {}

    public static boolean hasDigSpeed(LivingEntity entity) { return entity.hasEffect(MobEffects.DIG_SPEED); }

    public static int getDigSpeedAmplification(LivingEntity entity) {
        return entity.hasEffect(MobEffects.DIG_SPEED) ? entity.getEffect(MobEffects.DIG_SPEED).getAmplifier() : 0;
    }
}
