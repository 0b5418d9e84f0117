/*
 * Casting a SingleQuadParticle to this interface lets code outside the class replace the
 * particle's sprite.
 */
package io.github.evmefen.vanillatimber.mixin;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Surfaces the protected {@code setSprite} of {@code SingleQuadParticle}.
 */
@Mixin(SingleQuadParticle.class)
public interface SingleQuadParticleAccess {

    /**
     * Mixin generates this method's body, which calls the target's setSprite.
     */
    @Invoker("setSprite")
    void vanilla_timber$setSprite(TextureAtlasSprite sprite);
}
