package io.github.evmefen.vanillatimber.mixin;

import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Mixin;

/** Intentionally empty. */
@Mixin(class_3225.class)
abstract class ServerPlayerGameModeMixin {
}
