// Stand-in for the host game: picks a tint for a column of the world.
package net.minecraft.world.level;

public interface ColorResolver {
    int getColor(int x, int z);
}
