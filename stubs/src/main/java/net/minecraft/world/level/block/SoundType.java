// Stand-in for the host game: the sounds of a kind of block, with their volume and pitch.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public record SoundType(float getVolume, float getPitch, SoundEvent getPlaceSound) {
    public static final SoundType STONE = new SoundType(1f, 1f, SoundEvents.STONE_PLACE);
    public static final SoundType WOOD = new SoundType(1f, 1f, SoundEvents.WOOD_PLACE);
    public static final SoundType GRASS = new SoundType(1f, 1f, SoundEvents.GRASS_PLACE);

    public float m_56773_() { return getVolume; }
    public float m_56774_() { return getPitch; }
    public SoundEvent m_56777_() { return getPlaceSound; }
}
