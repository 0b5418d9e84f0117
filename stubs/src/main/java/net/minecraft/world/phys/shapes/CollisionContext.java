// Stand-in for the host game: who asks for a block's shape (nothing in the stand-in tells them apart).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
