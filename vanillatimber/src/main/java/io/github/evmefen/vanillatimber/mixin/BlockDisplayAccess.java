/*
 * Mixin applies this interface to Display.BlockDisplay, so code can cast a block display to it and
 * reach the block state through generated forwarding methods.
 */
package io.github.evmefen.vanillatimber.mixin;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Lets this mod call setBlockState and getBlockState on Display.BlockDisplay.
 */
@Mixin(Display.BlockDisplay.class)
public interface BlockDisplayAccess {

    /**
     * Mixin generates the body, which passes the given state straight to the display's own
     * setBlockState.
     */
    @Invoker("setBlockState")
    void timber$setBlockState(BlockState state);

    /**
     * Forwards to the display's getBlockState and returns its result unchanged.
     */
    @Invoker("getBlockState")
    BlockState timber$getBlockState();
}
