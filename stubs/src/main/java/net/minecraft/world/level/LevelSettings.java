// Stand-in for the host game: what a new world is made with: its name, game mode, difficulty, cheats and rules.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty, boolean allowCommands,
                            GameRules gameRules, WorldDataConfiguration dataConfiguration) {}
