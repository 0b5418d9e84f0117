// Stand-in for the host game: the data a block carries beside its state.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
