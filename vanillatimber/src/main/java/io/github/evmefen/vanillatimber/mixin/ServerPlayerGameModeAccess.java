/*
 * Exposes private fields of ServerPlayerGameMode as getters, so other code can read the server's
 * game tick counter, whether and where block breaking is in progress and when it started, and any
 * delayed destroy's position and start tick.
 */
package io.github.evmefen.vanillatimber.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerPlayerGameMode.class)
public interface ServerPlayerGameModeAccess {

    @Accessor("gameTicks") int timber$gameTicks();
    /**
     * The start values are gameTicks readings, so elapsed breaking ticks equal gameTicks minus
     * this value.
     */
    @Accessor("destroyProgressStart") int timber$destroyProgressStart();
    @Accessor("isDestroyingBlock") boolean timber$isDestroyingBlock();
    @Accessor("destroyPos") BlockPos timber$destroyPos();

    @Accessor("hasDelayedDestroy") boolean timber$hasDelayedDestroy();
    @Accessor("delayedDestroyPos") BlockPos timber$delayedDestroyPos();
    @Accessor("delayedTickStart") int timber$delayedTickStart();
}
