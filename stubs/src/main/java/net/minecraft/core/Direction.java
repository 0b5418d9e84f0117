// Stand-in for the host game: the six faces of a block, in the game's order.
package net.minecraft.core;

/**
 * Lists the faces with their unit steps. getOpposite flips the ordinal's lowest bit, which pairs
 * DOWN/UP, NORTH/SOUTH and WEST/EAST only in this order.
 */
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

    public enum AxisDirection { POSITIVE, NEGATIVE }

    public int m_122429_() { return getStepX(); }
    public int m_122430_() { return getStepY(); }
    public int m_122431_() { return getStepZ(); }

    public Axis getAxis() { return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z; }
    public Axis m_122434_() { return getAxis(); }

    public AxisDirection getAxisDirection() { return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }
    public AxisDirection m_122421_() { return getAxisDirection(); }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    public Direction m_122424_() { return getOpposite(); }

    public static Direction get(AxisDirection sign, Axis axis) {
        for (Direction d : values()) if (d.getAxis() == axis && d.getAxisDirection() == sign) return d;
        throw new IllegalArgumentException(axis.toString());
    }
    public static Direction m_122390_(AxisDirection sign, Axis axis) { return get(sign, axis); }
}
