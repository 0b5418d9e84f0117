package io.github.evmefen.blocklook.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Declares no members or injections, so the target is left as it is.
 */
@Mixin(class_310.class)
public abstract class SectionCompilerMixin {
}
