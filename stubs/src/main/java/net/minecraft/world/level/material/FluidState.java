// Stand-in for the host game: the fluid in a cell.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState WATER = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }
    public boolean m_76178_() { return isEmpty(); }
}
