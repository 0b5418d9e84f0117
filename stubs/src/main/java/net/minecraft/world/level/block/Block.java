// Stand-in for the host game: a block type with its states, one for each combination of its properties' values.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private BlockState state;

    public Block(String name, RenderShape shape, boolean occludes, int lightEmission, FluidState fluid) {
        this(name, shape, occludes, lightEmission, fluid, new Property<?>[0]);
    }

    /** Builds every state; a waterlogged state holds water. The first state is the default until one is registered. */
    protected Block(String name, RenderShape shape, boolean occludes, int lightEmission, FluidState fluid,
                    Property<?>... properties) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
        for (Map<Property<?>, Comparable<?>> c : combos) {
            boolean wet = Boolean.TRUE.equals(c.get(BlockStateProperties.WATERLOGGED));
            states.put(c, new BlockState(this, name, shape, occludes, lightEmission, wet ? FluidState.WATER : fluid, c));
        }
        for (BlockState s : states.values()) s.link(states);
        state = states.get(combos.get(0));
        BuiltInRegistries.BLOCK.register(name, this);
    }

    protected final void registerDefaultState(BlockState state) { this.state = state; }

    public BlockState defaultBlockState() { return state; }
    public BlockState m_49966_() { return defaultBlockState(); }

    /** Whether a block in this state can stay at pos; most blocks always can. */
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
}
