// Stand-in for the host game: the six faces of a block, in the game's order.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    final int stepX, stepY, stepZ;

    Direction(int x, int y, int z) {
        stepX = x;
        stepY = y;
        stepZ = z;
    }

    public enum Axis { X, Y, Z }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }
}
