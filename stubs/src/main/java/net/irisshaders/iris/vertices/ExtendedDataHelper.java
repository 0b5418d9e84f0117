// Stand-in for the Iris shader mod: the extra data its block-sensitive buffers add to each vertex.
package net.irisshaders.iris.vertices;

public final class ExtendedDataHelper {
    private ExtendedDataHelper() {}

    /** The offset from a vertex to the centre of its cell, in 1/64 of a block, one byte per axis (x lowest). */
    public static int computeMidBlock(float x, float y, float z, int cellX, int cellY, int cellZ) {
        return offset(cellX + 0.5f - x) | offset(cellY + 0.5f - y) << 8 | offset(cellZ + 0.5f - z) << 16;
    }

    private static int offset(float v) { return (int) (v * 64f) & 0xff; }
}
