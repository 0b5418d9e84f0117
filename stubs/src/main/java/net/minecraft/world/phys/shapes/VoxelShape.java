// Stand-in for the host game: the shape of a block in its cell, as one box, in blocks (0 to 1).
package net.minecraft.world.phys.shapes;

public record VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}
