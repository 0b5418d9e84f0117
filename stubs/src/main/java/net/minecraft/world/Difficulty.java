// Stand-in for the host game: a world's difficulty.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL
}
