// Stand-in for the host game: a block that carries a block entity.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
