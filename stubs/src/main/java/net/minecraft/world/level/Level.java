// Stand-in for the host game: a level that stores block states in chunks, keeps its light and counts ticks.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelReader {
    /** Chunks by packed chunk x and z. */
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final LevelLightEngine lightEngine;
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(LightChunkGetter chunkSource) {
        this.lightEngine = new LevelLightEngine(chunkSource, this);
    }

    public long getGameTime() { return gameTime; }

    public boolean isClientSide() { return false; }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    /** The entities of that class standing in the box that pass the test; removed ones are gone. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        entities.removeIf(Entity::isRemoved);
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && box.contains(e.getX(), e.getY(), e.getZ()) && test.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent((long) chunkX << 32 | chunkZ & 0xFFFFFFFFL, k -> new LevelChunk(this));
    }

    public LongSet chunkKeys() { return chunks.keySet(); }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMinBuildHeight() + getHeight();
    }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public BlockEntity getBlockEntity(BlockPos pos) { return null; }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state, false);
        if (old == null) return false;
        lightEngine.checkBlock(pos);
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /** Tells whoever watches this level that a cell changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    public int getHeight() { return 384; }

    public int getMinBuildHeight() { return -64; }

    public LevelLightEngine getLightEngine() { return lightEngine; }

    public int getBlockTint(BlockPos pos, ColorResolver resolver) { return resolver.getColor(pos.getX(), pos.getZ()); }

    public float getShade(Direction face, boolean shade) {
        if (!shade) return 1f;
        return switch (face) {
            case DOWN -> 0.5f;
            case UP -> 1f;
            case NORTH, SOUTH -> 0.8f;
            case WEST, EAST -> 0.6f;
        };
    }
}
