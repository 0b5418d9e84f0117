/*
 * Runs after TerrainParticle's updateSprite has picked vanilla's sprite and overwrites it only
 * when ChopModels offers a chip sprite for that state and position. The cast to
 * SingleQuadParticleAccess works because TerrainParticle is a SingleQuadParticle, which that
 * accessor is mixed into.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.client.ChopModels;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives terrain particles the chip sprite from {@code ChopModels} wherever one applies at their position.
 */
@Mixin(TerrainParticle.class)
abstract class TerrainChipMixin {

    /**
     * Injecting at RETURN makes the chip sprite the last one set, so vanilla's choice cannot
     * replace it.
     */
    @Inject(method = "updateSprite", at = @At("RETURN"))
    private void vanilla_timber$chips(final BlockState state, final BlockPos pos,
            final CallbackInfoReturnable<Particle> cir) {
        // A null position skips the lookup, and a null result from chipsAt also keeps the vanilla
        // sprite.
        final TextureAtlasSprite chips = pos == null ? null : ChopModels.chipsAt(state, pos);
        if (chips != null) {
            ((SingleQuadParticleAccess) this).vanilla_timber$setSprite(chips);
        }
    }
}
