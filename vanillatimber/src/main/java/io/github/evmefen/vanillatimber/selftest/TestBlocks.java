/*
 * Registers seven test blocks under the vanilla_timber namespace through a pluggable sink. The
 * no-argument register sends them to the built-in block registry, while the overload takes any
 * key-and-block consumer, stores it, arms the server self test when ServerRun.wanted holds, and
 * builds each block through block. Fruit supplies a fixed box shape and survives only when the
 * block above is leaves, either reading through the given LevelReader or through a cast to Level.
 */
package io.github.evmefen.vanillatimber.selftest;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Registers the synthetic blocks the parity scene needs: a log and a branch, leaves, a vine,
 *  a hanging block without collision, and two small fruits that need leaves above them. */
public final class TestBlocks {
    private TestBlocks() {}

    /** True when a self test runs the parity scene. */
    public static boolean wanted() {
        // Needs the output directory property set and a scene property that contains "parity"
        // anywhere, so "parity,other" matches too; the empty default never matches.
        return System.getProperty("vanilla_timber.selftest") != null
                && System.getProperty("vanilla_timber.selftest.scene", "").contains("parity");
    }

    /**
     * Must be set by register before block runs, because block passes every key and block to it.
     */
    private static BiConsumer<ResourceKey<Block>, Block> sink;

    public static void register() {
        register((key, block) -> Registry.m_194579_(
                BuiltInRegistries.f_256975_, key, block));
    }

    public static void register(BiConsumer<ResourceKey<Block>, Block> register) {
        sink = register;
        // Arming depends only on ServerRun.wanted, not on this class's wanted check.
        if (ServerRun.wanted()) ServerRun.arm();
        // Each factory is handed the key but does not use it.
        block("test_log", k -> new RotatedPillarBlock(
                BlockBehaviour.Properties.m_284310_()
                        .m_60978_(2f)));
        block("test_branch", k -> new RotatedPillarBlock(
                BlockBehaviour.Properties.m_284310_()
                        .m_60978_(2f)));
        block("test_leaves", k -> new LeavesBlock(
                BlockBehaviour.Properties.m_284310_()
                        .m_60978_(0.2f).m_60977_().m_60955_()));
        block("test_vine", k -> new VineBlock(
                BlockBehaviour.Properties.m_284310_()
                        .m_60978_(0.2f)));
        block("test_hanging", k -> new Block(
                BlockBehaviour.Properties.m_284310_()
                        .m_60978_(0.2f).m_60910_()));
        block("test_fruit", k -> new Fruit(
                BlockBehaviour.Properties.m_284310_()
                        .m_60978_(0.2f).m_60955_(), false));
        // Same properties as test_fruit; only the cast flag differs, so the two blocks compare a
        // survival check through LevelReader with one through Level.
        block("test_cast", k -> new Fruit(
                BlockBehaviour.Properties.m_284310_()
                        .m_60978_(0.2f).m_60955_(), true));
    }

    /** A small fruit block that survives only with leaves directly above it. With
     *  {@code cast} set it reads its surroundings through the level as a {@link Level}. */
    private static final class Fruit extends Block {
        /**
         * A box from (4,4,4) to (12,16,12), returned for every state and position.
         */
        private static final VoxelShape SHAPE =
                Block.m_49796_(4, 4, 4, 12, 16, 12);
        private final boolean cast;
        Fruit(BlockBehaviour.Properties props, boolean cast) {
            super(props);
            this.cast = cast;
        }
        @Override
        public VoxelShape m_5940_(
                BlockState state,
                BlockGetter level,
                BlockPos pos,
                CollisionContext ctx) {
            return SHAPE;
        }
        @Override
        public boolean m_7898_(BlockState state,
                               LevelReader level,
                               BlockPos pos) {
            // With cast set, a reader that is not a Level throws ClassCastException here instead
            // of returning false.
            return (cast ? (Level) level : level)
                    .m_8055_(pos.m_7494_()).m_60734_()
                    instanceof LeavesBlock;
        }
    }

    private static void block(String name,
                              Function<ResourceKey<Block>, Block> make) {
        // Keys take the form vanilla_timber:name, so test_log becomes vanilla_timber:test_log.
        ResourceKey<Block> key =
                ResourceKey.m_135785_(Registries.f_256747_,
                        new ResourceLocation("vanilla_timber", name));
        // The block is built from its key first, then key and block go to the sink together.
        sink.accept(key, make.apply(key));
    }
}
