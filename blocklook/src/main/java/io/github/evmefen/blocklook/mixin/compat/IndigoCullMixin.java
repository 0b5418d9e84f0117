/*
 * Targets the Minecraft client class with no members; MixinPlugin applies it only when that target
 * loads.
 */
package io.github.evmefen.blocklook.mixin.compat;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public abstract class IndigoCullMixin {
}
