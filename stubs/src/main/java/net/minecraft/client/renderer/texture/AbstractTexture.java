// Stand-in for the host game: a texture the GUI can blit.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {}
