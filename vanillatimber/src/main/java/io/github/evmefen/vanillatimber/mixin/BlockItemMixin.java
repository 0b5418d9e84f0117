/*
 * Hooks the end of BlockItem.placeBlock and hands a successful server-side placement to Placed.add
 * when the block left there passes Placed.isLog, unless Migrate.inert is set.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.server.Migrate;
import io.github.evmefen.vanillatimber.server.Placed;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records logs placed by players.
 */
@Mixin(BlockItem.class)
abstract class BlockItemMixin {
    @Inject(method = "placeBlock", at = @At("RETURN"))
    private void vanilla_timber$placed(BlockPlaceContext context, BlockState state,
            CallbackInfoReturnable<Boolean> cir) {
        // The block tested is the one now in the level at m_8083_(), not the state argument. A
        // false return from placeBlock or a null m_43723_() records nothing.
        if (!Migrate.inert && cir.getReturnValueZ() && context.m_43723_() != null
                && context.m_43725_() instanceof ServerLevel level
                && Placed.isLog(level.m_8055_(context.m_8083_()))) {
            Placed.add(level, context.m_8083_());
        }
    }
}
