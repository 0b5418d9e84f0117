// Stand-in for the host game: the state of a block in a cell. States are shared: one instance per block and values.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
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

    public BlockState(Block block, String name, RenderShape shape, boolean occludes, int lightEmission, FluidState fluid) {
        this(block, name, shape, occludes, lightEmission, fluid, Map.of());
    }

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
    public boolean isAir() { return "air".equals(name); }
    public boolean m_60795_() { return isAir(); }
    public RenderShape getRenderShape() { return shape; }
    public boolean canOcclude() { return occludes; }
    public FluidState getFluidState() { return fluid; }
    public FluidState m_60819_() { return getFluidState(); }
    public int getLightEmission() { return lightEmission; }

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

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return canSurvive(level, pos); }

    public long getSeed(BlockPos pos) {
        long h = pos.getX() * 3129871L ^ pos.getZ() * 116129781L ^ pos.getY();
        return h * h * 42317861L + h * 11L >> 16;
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}" + (values.isEmpty() ? "" : values.toString()); }
}
