// Stand-in for the host game: one 16x16x16 section of a chunk, read through the chunk's states.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final LevelChunk chunk;
    private final int y;

    LevelChunkSection(LevelChunk chunk, int y) {
        this.chunk = chunk;
        this.y = y;
    }

    public boolean hasOnlyAir() { return !chunk.states(y).iterator().hasNext(); }

    /** Whether some state in the section passes the test. */
    public boolean maybeHas(Predicate<BlockState> test) {
        for (BlockState s : chunk.states(y)) if (test.test(s)) return true;
        return false;
    }

    /** The state at a position within the section. */
    public BlockState getBlockState(int x, int y, int z) {
        return chunk.getBlockState(new BlockPos(chunk.x << 4 | x, this.y << 4 | y, chunk.z << 4 | z));
    }
}
