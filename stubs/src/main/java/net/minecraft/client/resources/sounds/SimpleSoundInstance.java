// Stand-in for the host game: a sound played once, not placed in the world.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(ResourceLocation getLocation, float pitch) implements SoundInstance {
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value().location(), pitch);
    }
}
