// Stand-in for the host game: the volume group a sound plays in.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
