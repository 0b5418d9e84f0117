package io.github.evmefen.vanillatimber.mixin;

import net.minecraft.class_2338;
import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only views of the block-breaking progress state. Nothing here writes these fields.
 */
@Mixin(class_3225.class)
public interface ServerPlayerGameModeAccess {

    @Accessor("gameTicks") int timber$gameTicks();
    @Accessor("destroyProgressStart") int timber$destroyProgressStart();
    @Accessor("isDestroyingBlock") boolean timber$isDestroyingBlock();
    @Accessor("destroyPos") class_2338 timber$destroyPos();

    /**
     * The delayed-destroy flag, position and start tick are meant to be read together.
     */
    @Accessor("hasDelayedDestroy") boolean timber$hasDelayedDestroy();
    @Accessor("delayedDestroyPos") class_2338 timber$delayedDestroyPos();
    @Accessor("delayedTickStart") int timber$delayedTickStart();
}
