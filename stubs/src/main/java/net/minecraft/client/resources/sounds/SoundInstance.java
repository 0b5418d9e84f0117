// Stand-in for the host game: a sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {}
