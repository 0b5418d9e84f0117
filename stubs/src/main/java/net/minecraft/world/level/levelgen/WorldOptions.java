// Stand-in for the host game: a new world's seed, and whether it gets structures and a bonus chest.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {}
