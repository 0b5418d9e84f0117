package io.github.evmefen.vanillatimber.mixin;

import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;

/** Intentionally empty. */
@Mixin(ServerPlayerGameMode.class)
abstract class ServerPlayerGameModeMixin {
}
