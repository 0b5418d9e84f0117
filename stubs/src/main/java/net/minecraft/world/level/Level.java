// Stand-in for the host game: a level that stores block states in chunks, keeps its light and counts ticks.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = dimension("overworld");
    public static final ResourceKey<Level> NETHER = dimension("the_nether");
    public static final ResourceKey<Level> END = dimension("the_end");
    /** Chunks by packed chunk x and z. */
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final LevelLightEngine lightEngine;
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    public final RandomSource random = RandomSource.create(0L);
    public final RandomSource f_46441_ = random;
    private final GameRules gameRules = new GameRules();
    /** The layers a chunk of a flat world starts with, from the bottom of the level up; none, all air. */
    private List<BlockState> flat = List.of();

    protected Level(LightChunkGetter chunkSource) {
        this.lightEngine = new LevelLightEngine(chunkSource, this);
    }

    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.create(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension")), new ResourceLocation("minecraft", name));
    }

    public long getGameTime() { return gameTime; }
    public long m_46467_() { return getGameTime(); }

    public RandomSource getRandom() { return random; }
    public RandomSource m_213780_() { return getRandom(); }

    public GameRules getGameRules() { return gameRules; }
    public GameRules m_46469_() { return gameRules; }

    /** The server of a server level; null on the client. */
    public MinecraftServer getServer() { return null; }
    public MinecraftServer m_7654_() { return getServer(); }

    /** Whether the player may change the cell (the stand-in world has no spawn protection or border). */
    public boolean mayInteract(Player player, BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public boolean m_7966_(Player player, BlockPos pos) { return mayInteract(player, pos); }

    /** The stand-in keeps all its chunks loaded. */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public boolean m_46749_(BlockPos pos) { return isLoaded(pos); }
    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }
    public boolean m_46805_(BlockPos pos) { return hasChunkAt(pos); }

    public LevelChunk getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    public boolean m_151562_(int y) { return isOutsideBuildHeight(y); }

    /** A sound for the players around, but not for the given one (who plays it himself); the server records it. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound, source, volume, pitch);
    }

    /** A world event (block broken, bone meal, ...) for the players around, but not the given one. */
    public void levelEvent(Player except, int type, BlockPos pos, int data) {}
    public void m_5898_(Player except, int type, BlockPos pos, int data) { levelEvent(except, type, pos, data); }
    public void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
    public void m_46796_(int type, BlockPos pos, int data) { levelEvent(type, pos, data); }

    /** Asks the block at pos to tick after that many ticks. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {}
    public void m_186460_(BlockPos pos, Block block, int delay) { scheduleTick(pos, block, delay); }

    public boolean isClientSide() { return false; }

    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }
    public boolean m_7967_(Entity entity) { return addFreshEntity(entity); }

    /** Every entity in the level that is not removed. */
    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    /** The entities of that class standing in the box that pass the test; removed ones are gone. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        entities.removeIf(Entity::isRemoved);
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && box.contains(e.getX(), e.getY(), e.getZ()) && test.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return getEntitiesOfClass(type, box); }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) { return getEntitiesOfClass(type, box, test); }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent((long) chunkX << 32 | chunkZ & 0xFFFFFFFFL, k -> {
            LevelChunk chunk = new LevelChunk(this, chunkX, chunkZ);
            for (int y = 0; y < flat.size(); y++)
                for (int x = 0; x < 16; x++)
                    for (int z = 0; z < 16; z++)
                        chunk.setBlockState(new BlockPos(chunkX * 16 + x, getMinBuildHeight() + y, chunkZ * 16 + z), flat.get(y), false);
            return chunk;
        });
    }

    /** A flat world: its chunks are made with these layers. */
    public void setFlat(List<BlockState> layers) { flat = layers; }

    public LongSet chunkKeys() { return chunks.keySet(); }

    public boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunk(pos).getBlockState(pos);
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public BlockEntity getBlockEntity(BlockPos pos) { return null; }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags); }

    /** Empties the cell: air, or the water it held. */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Breaks the block as if mined: it is removed and, with drop, drops what it drops. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity blockEntity = getBlockEntity(pos);
        levelEvent(2001, pos, Block.getId(state));
        if (drop) Block.dropResources(state, this, pos, blockEntity, breaker, ItemStack.EMPTY);
        return removeBlock(pos, false);
    }
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) { return destroyBlock(pos, drop, breaker); }
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    public boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getChunk(pos).setBlockState(pos, state, false);
        if (old == null) return false;
        lightEngine.checkBlock(pos);
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /** Tells whoever watches this level that a cell changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) { sendBlockUpdated(pos, old, now, flags); }

    public int getHeight() { return 384; }

    public int getMinBuildHeight() { return -64; }

    public DimensionType dimensionType() { return DimensionType.OVERWORLD; }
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
