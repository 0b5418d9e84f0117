// Stand-in for the Iris shader mod: a vertex buffer that tags the vertices written between beginBlock and endBlock with
// the block they belong to (Iris makes the game's BufferBuilder one, see mixin/BufferBuilderMixin).
package net.irisshaders.iris.vertices;

public interface BlockSensitiveBufferBuilder {
    /** {@code flags} is not kept by the stand-in. */
    void beginBlock(int block, byte flags, byte emission, int cellX, int cellY, int cellZ);

    void endBlock();
}
