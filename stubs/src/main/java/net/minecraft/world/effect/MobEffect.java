// Stand-in for the host game: a kind of status effect, such as haste.
package net.minecraft.world.effect;

public class MobEffect {}
