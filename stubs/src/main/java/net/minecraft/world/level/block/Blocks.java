// Stand-in for the host game: the blocks the stand-in world is built from.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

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
    public static final Block OAK_LEAVES = new LeavesBlock("oak_leaves");
    public static final Block SPRUCE_LEAVES = new LeavesBlock("spruce_leaves");
    public static final Block MUSHROOM_STEM = new Block("mushroom_stem", RenderShape.MODEL, true, 0, FluidState.EMPTY);
    public static final Block RED_MUSHROOM_BLOCK = new Block("red_mushroom_block", RenderShape.MODEL, true, 0, FluidState.EMPTY);
    public static final Block f_50016_ = AIR;

    private Blocks() {}

    private static final class WithEntity extends Block implements EntityBlock {
        WithEntity(String name) { super(name, RenderShape.ENTITYBLOCK_ANIMATED, false, 0, FluidState.EMPTY); }
    }
}
