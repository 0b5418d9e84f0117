/*
 * Targets the Minecraft client class; MixinPlugin gates it on renderEntities.
 */
package io.github.evmefen.blocklook.mixin.compat;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public abstract class IrisShadowMixin {
}
