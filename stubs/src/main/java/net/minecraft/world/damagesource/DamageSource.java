// Stand-in for the host game: what hurt an entity.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {}
