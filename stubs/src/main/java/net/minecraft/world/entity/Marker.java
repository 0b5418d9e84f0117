// Stand-in for the host game: an invisible entity that only holds data (datapacks leave them as markers).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Marker extends Entity {
    public Marker(Level level) { super(level); }
}
