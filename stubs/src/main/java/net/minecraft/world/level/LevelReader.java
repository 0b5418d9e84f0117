// Stand-in for the host game: what a block asks of the level it stands in.
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter {
}
