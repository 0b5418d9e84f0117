// Stand-in for the host game: what covers the screen while the game loads; the stand-in shows none.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
