// Stand-in for the host game: marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
