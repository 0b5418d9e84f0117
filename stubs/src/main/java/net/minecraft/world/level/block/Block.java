// Stand-in for the host game: a block type with its states, one for each combination of its properties' values.
// The stand-in's own blocks are named when made; a block made from Properties is named when it is registered.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_ALL = 3;
    private BlockState state;
    protected final StateDefinition<Block, BlockState> stateDefinition;

    public Block(String name, RenderShape shape, boolean occludes, int lightEmission, FluidState fluid) {
        this(name, shape, occludes, lightEmission, fluid, new Property<?>[0]);
    }

    /** Builds every state; a waterlogged state holds water. The first state is the default until one is registered. */
    protected Block(String name, RenderShape shape, boolean occludes, int lightEmission, FluidState fluid,
                    Property<?>... properties) {
        super(new Properties(shape, occludes, lightEmission, fluid));
        stateDefinition = build(name, Arrays.asList(properties));
        BuiltInRegistries.BLOCK.register(name, this);
    }

    /** A block whose states come from its createBlockStateDefinition. */
    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = build(null, builder.properties());
    }

    private StateDefinition<Block, BlockState> build(String name, List<Property<?>> properties) {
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
            states.put(c, new BlockState(this, name, this.properties.shape, this.properties.occludes,
                    this.properties.lightEmission, wet ? FluidState.WATER : this.properties.fluid, c));
        }
        for (BlockState s : states.values()) s.link(states);
        state = states.get(combos.get(0));
        return new StateDefinition<>(combos.stream().map(states::get).toList());
    }

    @Override protected MapCodec<? extends Block> codec() { return simpleCodec(Block::new); }

    @Override public Item asItem() { return Item.byBlock(this); }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    /** What the block in that state drops when broken there. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity entity, ItemStack tool) {
        return state.getBlock().getDrops(state, new LootParams.Builder(level));
    }

    /** Drops the stack as an item entity in the middle of the cell (on the server only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    protected final void registerDefaultState(BlockState state) { this.state = state; }

    public BlockState defaultBlockState() { return state; }
    public BlockState m_49966_() { return defaultBlockState(); }

    /** Whether a block in this state can stay at pos; most blocks always can. */
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
}
