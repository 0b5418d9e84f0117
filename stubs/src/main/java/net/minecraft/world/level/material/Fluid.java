// Stand-in for the host game: a kind of fluid.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState state;

    Fluid(FluidState state) { this.state = state; }

    public FluidState defaultFluidState() { return state; }
    public FluidState m_76145_() { return defaultFluidState(); }
}
