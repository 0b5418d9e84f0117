// Stand-in for the host game: how a new world's overworld is generated; the stand-in makes flat worlds only, of these
// layers from the bottom of the level up.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public record WorldDimensions(List<BlockState> layers) {}
