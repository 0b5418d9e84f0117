// Stand-in for the host game: how far a frame lies between two ticks.
package net.minecraft.client;

public interface DeltaTracker {
    /** From 0 at a tick to 1 at the next; the same whether or not the game runs frozen. */
    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}
