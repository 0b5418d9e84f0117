// Stand-in for the NeoForge loader: events of a block; a player is about to break one (cancel to keep it).
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    /** Nothing in the build reads which block, where or by whom, so the event keeps none of it. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {}
    }
}
