// Stand-in for the host game: a 16-wide column of block states.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final Long2ObjectOpenHashMap<BlockState> states = new Long2ObjectOpenHashMap<>();

    /** The chunk's position, in chunks. */
    public final int x, z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
        states.defaultReturnValue(Blocks.AIR.defaultBlockState());
    }

    public Level getLevel() { return level; }

    public BlockState getBlockState(BlockPos pos) { return states.get(pos.asLong()); }

    /** Sets the state; returns the one it replaced, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        if (state.isAir()) states.remove(pos.asLong());
        else states.put(pos.asLong(), state);
        return old;
    }

    public LevelChunkSection getSection(int index) { return new LevelChunkSection(this, index + (level.getMinBuildHeight() >> 4)); }

    public int getSectionIndexFromSectionY(int sectionY) { return level.getSectionIndexFromSectionY(sectionY); }

    /** The states of one 16-high section, by world position. */
    Iterable<BlockState> states(int sectionY) {
        return () -> states.long2ObjectEntrySet().stream()
                .filter(e -> BlockPos.getY(e.getLongKey()) >> 4 == sectionY).map(e -> e.getValue()).iterator();
    }
}
