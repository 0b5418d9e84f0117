// Stand-in for the host game: what every block does by default, and the properties a block is made with.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    /** The codec of a block made from its properties alone (which carry no data of their own). */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return new MapCodec<>() {
            @Override public <T> DataResult<B> decode(DynamicOps<T> ops, T input) { return DataResult.success(factory.apply(Properties.of())); }
            @Override public <T> DataResult<T> encode(DynamicOps<T> ops, B value, T map) { return DataResult.success(map); }
        };
    }

    protected abstract MapCodec<? extends Block> codec();

    public abstract Item asItem();

    /** Adds the block's state properties. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    /** What the block drops when broken: its own item, if it has one (the stand-in has no loot tables). */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ItemStack own = new ItemStack(asItem());
        return own.isEmpty() ? List.of() : List.of(own);
    }

    /** A right-click on the block with the main hand, after the item's own use passed. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        public RenderShape shape = RenderShape.MODEL;
        public boolean occludes = true;
        public int lightEmission;
        public FluidState fluid = FluidState.EMPTY;
        /** Ticks of mining it takes, with the tool's speed: 0 breaks at once. */
        public float destroyTime;
        public boolean requiresCorrectToolForDrops;
        public SoundType soundType = SoundType.STONE;

        public Properties(RenderShape shape, boolean occludes, int lightEmission, FluidState fluid) {
            this.shape = shape;
            this.occludes = occludes;
            this.lightEmission = lightEmission;
            this.fluid = fluid;
        }

        private Properties() {}

        public static Properties of() { return new Properties(); }
        public static Properties m_284310_() { return of(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = block.properties;
            Properties copy = new Properties(p.shape, p.occludes, p.lightEmission, p.fluid);
            copy.destroyTime = p.destroyTime;
            copy.requiresCorrectToolForDrops = p.requiresCorrectToolForDrops;
            copy.soundType = p.soundType;
            return copy;
        }

        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }
        public Properties m_60978_(float destroyTime) { return strength(destroyTime); }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        /** Walked through, so it hides nothing behind it. */
        public Properties noCollission() {
            occludes = false;
            return this;
        }
        public Properties m_60910_() { return noCollission(); }

        /** Seen through: it hides nothing behind it. */
        public Properties noOcclusion() {
            occludes = false;
            return this;
        }
        public Properties m_60955_() { return noOcclusion(); }

        /** Broken at once. */
        public Properties instabreak() { return strength(0f); }

        /** Grows on random ticks (the stand-in has none). */
        public Properties randomTicks() { return this; }
        public Properties m_60977_() { return randomTicks(); }
    }
}
