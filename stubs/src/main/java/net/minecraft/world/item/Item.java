// Stand-in for the host game: a kind of item (only the type is asked for so far).
package net.minecraft.world.item;

public class Item {
}
