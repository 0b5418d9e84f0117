package io.github.evmefen.blocklook.mixin.compat;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Declares no members or injections; MixinPlugin checks the renderEntities shape first.
 */
@Mixin(class_310.class)
public abstract class IrisShadowMixin {
}
