// Stand-in for the host game: a hostile creature.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Monster extends Mob implements Enemy {
    public Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }
}
