// Stand-in for the host game: the fluids.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(FluidState.EMPTY);
    public static final Fluid WATER = new Fluid(FluidState.WATER);
    public static final Fluid f_76191_ = EMPTY;
    public static final Fluid f_76193_ = WATER;

    private Fluids() {}
}
