// Stand-in for the host game: the overlay (hurt flash) coordinates a vertex carries; none for blocks.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
    public static final int f_118083_ = NO_OVERLAY;
}
