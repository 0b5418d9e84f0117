// Stand-in for the host game: a kind of world the player can pick when making one.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

public record WorldPreset(WorldDimensions dimensions) {
    public WorldDimensions createWorldDimensions() { return dimensions; }
    public WorldDimensions m_247748_() { return createWorldDimensions(); }
}
