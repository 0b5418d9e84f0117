// Stand-in for the host game: the state of a block in a cell. States are shared: one instance per block and values.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block block;
    private final String name;
    private final RenderShape shape;
    private final boolean occludes;
    private final int lightEmission;
    private final FluidState fluid;
    private final Map<Property<?>, Comparable<?>> values;
    /** The state that differs from this one in one property's value, by property and value. */
    private final Map<Property<?>, Map<Comparable<?>, BlockState>> with = new HashMap<>();

    public BlockState(Block block, String name, RenderShape shape, boolean occludes, int lightEmission, FluidState fluid,
                      Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.name = name;
        this.shape = shape;
        this.occludes = occludes;
        this.lightEmission = lightEmission;
        this.fluid = fluid;
        this.values = values;
    }

    /** Called by the block once all its states exist. */
    public void link(Map<Map<Property<?>, Comparable<?>>, BlockState> states) {
        for (Property<?> p : values.keySet()) {
            Map<Comparable<?>, BlockState> byValue = new HashMap<>();
            for (Comparable<?> v : p.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
                m.put(p, v);
                byValue.put(v, states.get(m));
            }
            with.put(p, byValue);
        }
    }

    public Block getBlock() { return block; }
    public Block m_60734_() { return getBlock(); }
    /**
     * Only the block named air counts here, while the game's isAir also holds for cave air and
     * void air.
     */
    public boolean isAir() { return "air".equals(name); }
    public boolean m_60795_() { return isAir(); }
    public RenderShape getRenderShape() { return shape; }
    public RenderShape m_60799_() { return getRenderShape(); }
    public boolean canOcclude() { return occludes; }
    public FluidState getFluidState() { return fluid; }
    public FluidState m_60819_() { return getFluidState(); }
    public int getLightEmission() { return lightEmission; }

    public float getDestroySpeed() { return block.properties().destroyTime; }
    public boolean requiresCorrectToolForDrops() { return block.properties().requiresCorrectToolForDrops; }

    /** The share of the block a player mines in one tick: the tool's speed over the hardness, slower without the right tool. */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        float hardness = getDestroySpeed();
        if (hardness < 0) return 0f;
        if (hardness == 0) return 1f;
        // Zero hardness returns 1 here where the game's division gives infinity, and both break at
        // once; with speed 1 and the wrong tool on hardness 1.5, each tick mines 1/1.5/100 =
        // 1/150.
        return player.getDestroySpeed(this) / hardness / (player.hasCorrectToolForDrops(this) ? 30 : 100);
    }
    public float m_60625_(Player player, BlockGetter level, BlockPos pos) { return getDestroyProgress(player, level, pos); }

    public SoundType getSoundType() { return block.properties().soundType; }
    public SoundType m_60827_() { return getSoundType(); }

    /** Whether placing a block here replaces it: air, or a block of fluid. */
    public boolean canBeReplaced() { return isAir() || !block.defaultBlockState().getFluidState().isEmpty(); }
    public boolean m_247087_() { return canBeReplaced(); }

    /** Drawn at full brightness whatever its light (no stand-in block is). */
    public boolean emissiveRendering(BlockGetter level, BlockPos pos) { return false; }
    public boolean m_60788_(BlockGetter level, BlockPos pos) { return emissiveRendering(level, pos); }

    public int m_60791_() { return getLightEmission(); }

    /** The stand-in's blocks are whole cubes: the ones that hide what is behind them are solid. */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return occludes; }

    /**
     * Ties collision to occlusion, unlike the game, which reads the collision shape: glass here
     * has no full collision box, though the game's glass does.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return occludes; }
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return isCollisionShapeFullBlock(level, pos); }

    public boolean is(Block other) { return block == other; }
    public boolean m_60713_(Block other) { return is(other); }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag); }
    public boolean m_204336_(TagKey<Block> tag) { return is(tag); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
    public boolean m_61138_(Property<?> property) { return hasProperty(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) v;
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) { return getValue(property); }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Comparable<?>, BlockState> byValue = with.get(property);
        if (byValue == null || !byValue.containsKey(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        return byValue.get(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) { return setValue(property, value); }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        return hasProperty(property) ? Optional.of(getValue(property)) : Optional.empty();
    }
    public <T extends Comparable<T>> Optional<T> m_61145_(Property<T> property) { return getOptionalValue(property); }

    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public Collection<Property<?>> m_61147_() { return getProperties(); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return canSurvive(level, pos); }

    public long getSeed(BlockPos pos) {
        // The x term is multiplied as a long here, while the game's seed multiplies it as an int
        // first, so results differ for |x| of 687 or more, where x * 3129871 overflows an int.
        long h = pos.getX() * 3129871L ^ pos.getZ() * 116129781L ^ pos.getY();
        return h * h * 42317861L + h * 11L >> 16;
    }
    public long m_60726_(BlockPos pos) { return getSeed(pos); }

    /** How much light the block takes from light passing through it: all of it when it occludes, one level for
     *  leaves, none otherwise. */
    public int getLightBlock(BlockGetter level, BlockPos pos) { return occludes ? 15 : block instanceof LeavesBlock ? 1 : 0; }
    public int m_60739_(BlockGetter level, BlockPos pos) { return getLightBlock(level, pos); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}" + (values.isEmpty() ? "" : values.toString()); }
}
