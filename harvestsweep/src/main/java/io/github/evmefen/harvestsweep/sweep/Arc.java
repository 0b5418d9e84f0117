package io.github.evmefen.harvestsweep.sweep;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/** The band of cells a sweep covers, and when in the swing each of its columns is cut. */
public final class Arc {
    /** Steps ahead for each direction: 0 south, 1 west, 2 north, 3 east, as the yaw turns. */
    private static final int[] AHEAD_X = {0, -1, 0, 1}, AHEAD_Z = {1, 0, -1, 0};

    private Arc() {}

    /** A cell of the band; {@code col} numbers the columns across the band in the order the swing meets them. */
    public record Cell(int x, int z, int col) {}

    /** The direction nearest to a yaw in degrees (0 faces south, 90 west). */
    public static int snap(float yaw) {
        return Math.floorMod(Math.round(yaw / 90f), 4);
    }

    /**
     * {@code width} columns across, each {@code depth} cells ahead, the first {@code near} cells in front of the
     * origin; the columns run from the side the swing starts on, and from near to far within each.
     */
    public static List<Cell> cells(int dir, int width, int depth, int originX, int originZ, int near, boolean fromRight) {
        int fx = AHEAD_X[dir], fz = AHEAD_Z[dir];
        int rx = -fz, rz = fx; // to the right of the direction
        List<Cell> out = new ArrayList<>(width * depth);
        for (int c = 0; c < width; c++) {
            int side = fromRight ? width / 2 - c : c - width / 2;
            for (int d = near; d < near + depth; d++)
                out.add(new Cell(originX + rx * side + fx * d, originZ + rz * side + fz * d, c));
        }
        return out;
    }

    /** The first y that passes, trying the clicked y, then one below, one above, and so on out to yRange;
     *  {@link Integer#MIN_VALUE} when none does. */
    public static int pickY(int clickedY, int yRange, IntPredicate ok) {
        for (int i = 0; i <= 2 * yRange; i++) {
            int y = clickedY + ((i & 1) == 0 ? i / 2 : -(i + 1) / 2);
            if (ok.test(y)) return y;
        }
        return Integer.MIN_VALUE;
    }

    /** The column of each cell among the columns that still have cells, counted from 0 in the cells' order. */
    public static int[] columnIndex(List<Cell> cells) {
        int[] out = new int[cells.size()];
        for (int i = 0, k = -1, last = Integer.MIN_VALUE; i < out.length; i++) {
            if (cells.get(i).col() != last) {
                k++;
                last = cells.get(i).col();
            }
            out[i] = k;
        }
        return out;
    }

    /** Ticks after the start at which column {@code col} of {@code columns} is cut: spread from strikeStart to
     *  strikeEnd of the swing. */
    public static int columnTick(int swing, float strikeStart, float strikeEnd, int col, int columns) {
        float at = columns <= 1 ? strikeStart : strikeStart + (strikeEnd - strikeStart) * col / (columns - 1);
        return Math.round(swing * at);
    }

    /** Ticks after the start at which the hoe first meets the crops. */
    public static int contactTick(int swing, float strikeStart) {
        return Math.round(swing * strikeStart);
    }
}
