// Stand-in for the host game: a sound played once, not placed in the world; the stand-in plays none, so it keeps
// nothing of it.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public final class SimpleSoundInstance implements SoundInstance {
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) { return new SimpleSoundInstance(); }
}
