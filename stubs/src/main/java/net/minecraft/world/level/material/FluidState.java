// Stand-in for the host game: the fluid in a cell.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState WATER = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }
    public boolean m_76178_() { return isEmpty(); }

    /** Whether it is that fluid. */
    public boolean is(Fluid fluid) { return fluid.defaultFluidState() == this; }
    public boolean m_192917_(Fluid fluid) { return is(fluid); }

    /** A full block of the fluid (the stand-in's water is always one). */
    public boolean isSource() { return !empty; }
    public boolean m_76170_() { return isSource(); }
}
