// Stand-in for the host game: a block type with its states, one for each combination of its properties' values.
// The stand-in's own blocks are named when made; a block made from Properties is named when it is registered.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_ALL = 3;
    /** Every block state of the game, by its id. */
    private static final List<BlockState> BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();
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
        for (Map<Property<?>, Comparable<?>> c : combos) {
            IDS.put(states.get(c), BY_ID.size());
            BY_ID.add(states.get(c));
        }
        state = states.get(combos.get(0));
        return new StateDefinition<>(combos.stream().map(states::get).toList());
    }

    @Override protected MapCodec<? extends Block> codec() { return simpleCodec(Block::new); }

    @Override public Item asItem() { return Item.byBlock(this); }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    public static int getId(BlockState state) { return state == null ? 0 : IDS.get(state); }
    public static int m_49956_(BlockState state) { return getId(state); }

    public static BlockState stateById(int id) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : Blocks.AIR.defaultBlockState(); }
    public static BlockState m_49803_(int id) { return stateById(id); }

    /** The block an item places; air for other items. */
    public static Block byItem(Item item) { return item instanceof BlockItem b ? b.getBlock() : Blocks.AIR; }
    public static Block m_49814_(Item item) { return byItem(item); }

    /** What the block in that state drops when broken there. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity entity, ItemStack tool) {
        return state.getBlock().getDrops(state, new LootParams.Builder(level));
    }
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity entity, ItemStack tool) {
        return getDrops(state, level, pos, blockEntity, entity, tool);
    }

    /** Drops what the block drops, in the middle of its cell (when the level's rules let blocks drop). */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        if (!(level instanceof ServerLevel server) || !server.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) return;
        for (ItemStack s : getDrops(state, server, pos, blockEntity, entity, tool)) popResource(level, pos, s);
    }
    public static void m_49881_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        dropResources(state, level, pos, blockEntity, entity, tool);
    }

    /** A player broke it with that tool: it drops, and the player tires a little. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        player.causeFoodExhaustion(0.005f);
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    /** Drops the stack as an item entity in the middle of the cell (on the server only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    protected final void registerDefaultState(BlockState state) { this.state = state; }

    public BlockState defaultBlockState() { return state; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public StateDefinition<Block, BlockState> m_49965_() { return getStateDefinition(); }

    public BlockState m_49966_() { return defaultBlockState(); }

    /** Whether a block in this state can stay at pos; most blocks always can. A block may answer under either name. */
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return m_7898_(state, level, pos); }
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** A box in sixteenths of a block. */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new VoxelShape(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }
    public static VoxelShape m_49796_(double x0, double y0, double z0, double x1, double y1, double z1) { return box(x0, y0, z0, x1, y1, z1); }

    /** The block's shape in its cell: the whole cell. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return box(0, 0, 0, 16, 16, 16); }
}
