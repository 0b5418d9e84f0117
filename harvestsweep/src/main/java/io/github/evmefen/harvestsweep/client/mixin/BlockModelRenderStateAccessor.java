/*
 * Declares a mixin on the Minecraft client class with no members or injections.
 */
package io.github.evmefen.harvestsweep.client.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public abstract class BlockModelRenderStateAccessor {
}
