// Stand-in for the host game: the status effects the mods ask about.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    /** Haste: digs and swings faster. */
    public static final Holder<MobEffect> DIG_SPEED = new Holder.Reference<>(new MobEffect("haste"), tag -> false);
    /** Mining fatigue: digs and swings slower. */
    public static final Holder<MobEffect> DIG_SLOWDOWN = new Holder.Reference<>(new MobEffect("mining_fatigue"), tag -> false);

    public static final Holder<MobEffect> f_19598_ = DIG_SPEED;

    private MobEffects() {}
}
