// Stand-in for the host game: the game's sounds the mods play.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");

    private SoundEvents() {}

    private static Holder.Reference<SoundEvent> register(String path) {
        SoundEvent sound = new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path));
        return (Holder.Reference<SoundEvent>) BuiltInRegistries.SOUND_EVENT.wrapAsHolder(BuiltInRegistries.SOUND_EVENT.register(path, sound));
    }
}
