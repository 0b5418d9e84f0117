/*
 * Targets the Minecraft client class but adds no fields, methods or injections.
 */
package io.github.evmefen.blocklook.mixin.compat;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public abstract class VertexArraySeparateMixin {
}
