// Stand-in for the host game: a fixed block and sky light level.
package net.minecraft.util;

public record Brightness(int block, int sky) {}
