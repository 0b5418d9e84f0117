package io.github.evmefen.blocklook.mixin.compat;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Declares no members or injections; MixinPlugin applies it only when the target is readable.
 */
@Mixin(class_310.class)
public abstract class IndigoCullMixin {
}
