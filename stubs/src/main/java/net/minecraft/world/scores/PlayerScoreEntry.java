// Stand-in for the host game: a score holder's name and value on an objective.
package net.minecraft.world.scores;

public record PlayerScoreEntry(String owner, int value) {}
