// Stand-in for the host game: what kind of world a level is; the stand-in's levels are all overworlds.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
    public static final DimensionType OVERWORLD = new DimensionType(true);
}
