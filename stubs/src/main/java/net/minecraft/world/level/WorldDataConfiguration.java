// Stand-in for the host game: the data packs and features a new world starts with; the stand-in has one set.
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();
    public static final WorldDataConfiguration f_244649_ = DEFAULT;

    private WorldDataConfiguration() {}
}
