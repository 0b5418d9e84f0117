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

    private Blocks() {}

    private static final class WithEntity extends Block implements EntityBlock {
        WithEntity(String name) { super(name, RenderShape.ENTITYBLOCK_ANIMATED, false, 0, FluidState.EMPTY); }
    }
}
