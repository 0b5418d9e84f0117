// Stand-in for the host game: the status effects the mods ask about.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    /** Haste: digs and swings faster. */
    public static final Holder<MobEffect> DIG_SPEED = Holder.direct(new MobEffect("haste"));
    /** Mining fatigue: digs and swings slower. */
    public static final Holder<MobEffect> DIG_SLOWDOWN = Holder.direct(new MobEffect("mining_fatigue"));

    private MobEffects() {}
}
