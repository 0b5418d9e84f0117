// Stand-in for the host game: the blocks the stand-in world is built from.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;

public final class Blocks {
    public static final Block AIR = new Block("air", RenderShape.INVISIBLE, false, 0, FluidState.EMPTY);
    public static final Block STONE = new Block("stone", RenderShape.MODEL, true, 0, FluidState.EMPTY);
    public static final Block GLASS = new Block("glass", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block GLOWSTONE = new Block("glowstone", RenderShape.MODEL, true, 15, FluidState.EMPTY);
    public static final Block BARRIER = new Block("barrier", RenderShape.INVISIBLE, false, 0, FluidState.EMPTY);
    public static final Block WATER = new Block("water", RenderShape.INVISIBLE, false, 0, FluidState.WATER);
    public static final Block CHEST = new WithEntity("chest");
    public static final Block GRASS_BLOCK = new Block("grass_block", RenderShape.MODEL, true, 0, FluidState.EMPTY);
    public static final Block OAK_LOG = new RotatedPillarBlock("oak_log");
    public static final Block SPRUCE_LOG = new RotatedPillarBlock("spruce_log");
    public static final Block BIRCH_LOG = new RotatedPillarBlock("birch_log");
    public static final Block BEDROCK = new Block("bedrock", RenderShape.MODEL, true, 0, FluidState.EMPTY);
    public static final Block DIRT = new Block("dirt", RenderShape.MODEL, true, 0, FluidState.EMPTY);
    public static final Block SEA_LANTERN = new Block("sea_lantern", RenderShape.MODEL, true, 15, FluidState.EMPTY);
    public static final Block OAK_LEAVES = new LeavesBlock("oak_leaves");
    public static final Block SPRUCE_LEAVES = new LeavesBlock("spruce_leaves");
    public static final Block MUSHROOM_STEM = new HugeMushroomBlock("mushroom_stem");
    public static final Block RED_MUSHROOM_BLOCK = new HugeMushroomBlock("red_mushroom_block");
    public static final Block SAND = new Block("sand", RenderShape.MODEL, true, 0, FluidState.EMPTY);
    public static final Block MELON = new Block("melon", RenderShape.MODEL, true, 0, FluidState.EMPTY);
    public static final Block SUGAR_CANE = new Block("sugar_cane", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block CACTUS = new Block("cactus", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block BAMBOO = new Block("bamboo", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block CAVE_VINES = new Block("cave_vines", RenderShape.MODEL, false, 0, FluidState.EMPTY, CaveVines.BERRIES);
    /**
     * Made with no hardness or sound set, so here it breaks at once with the stone sound, unlike
     * the game's farmland, which takes a little mining and sounds of gravel.
     */
    public static final Block FARMLAND = register("farmland", new FarmBlock(BlockBehaviour.Properties.of()));
    /** Ripe, it drops a wheat and two seeds; else a seed. */
    public static final Block WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of().noCollission()) {
        @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
            // A fixed drop here, while the game's wheat reads a loot table and gives a random
            // count of extra seeds when ripe.
            return isMaxAge(state) ? List.of(new ItemStack(Items.WHEAT), new ItemStack(Items.WHEAT_SEEDS, 2))
                    : List.of(new ItemStack(Items.WHEAT_SEEDS));
        }
    });
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem", new AttachedStemBlock(
            key("melon_stem"), key("melon"), ResourceKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", "melon_seeds")),
            BlockBehaviour.Properties.of().noCollission()));
    public static final Block BIRCH_LEAVES = new LeavesBlock("birch_leaves");
    public static final Block MANGROVE_LEAVES = new LeavesBlock("mangrove_leaves");
    public static final Block AZALEA_LEAVES = new LeavesBlock("azalea_leaves");
    public static final Block FLOWERING_AZALEA_LEAVES = new LeavesBlock("flowering_azalea_leaves");
    public static final Block CHERRY_LEAVES = new LeavesBlock("cherry_leaves");
    public static final Block PALE_OAK_LEAVES = new LeavesBlock("pale_oak_leaves");
    public static final Block AZALEA = new Block("azalea", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block FLOWERING_AZALEA = new Block("flowering_azalea", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block MANGROVE_PROPAGULE = new Block("mangrove_propagule", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block CRIMSON_FUNGUS = new Block("crimson_fungus", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block WARPED_FUNGUS = new Block("warped_fungus", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block RED_MUSHROOM = new Block("red_mushroom", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block BROWN_MUSHROOM = new Block("brown_mushroom", RenderShape.MODEL, false, 0, FluidState.EMPTY);
    public static final Block f_50016_ = AIR;
    public static final Block f_49990_ = WATER;
    public static final Block f_50440_ = GRASS_BLOCK;
    public static final Block f_50051_ = SPRUCE_LEAVES;
    public static final Block f_50052_ = BIRCH_LEAVES;
    public static final Block f_220838_ = MANGROVE_LEAVES;
    public static final Block f_152470_ = AZALEA_LEAVES;
    public static final Block f_152471_ = FLOWERING_AZALEA_LEAVES;
    public static final Block f_271115_ = CHERRY_LEAVES;
    public static final Block f_152541_ = AZALEA;
    public static final Block f_152542_ = FLOWERING_AZALEA;
    public static final Block f_220831_ = MANGROVE_PROPAGULE;
    public static final Block f_50700_ = CRIMSON_FUNGUS;
    public static final Block f_50691_ = WARPED_FUNGUS;
    public static final Block f_50073_ = RED_MUSHROOM;
    public static final Block f_50072_ = BROWN_MUSHROOM;

    private Blocks() {}

    private static Block register(String name, Block block) { return BuiltInRegistries.BLOCK.register(name, block); }

    private static ResourceKey<Block> key(String name) {
        return ResourceKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }

    /**
     * Marks the chest as an EntityBlock but makes no block entity, unlike the game's chest, which
     * creates one to hold its items.
     */
    private static final class WithEntity extends Block implements EntityBlock {
        WithEntity(String name) { super(name, RenderShape.ENTITYBLOCK_ANIMATED, false, 0, FluidState.EMPTY); }
    }
}
