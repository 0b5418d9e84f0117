// Stand-in for the host game: the main frame buffer; the stand-in draws nothing into it.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    /** Its size in pixels, the window's. */
    public final int width = 1920, height = 1080;

    public void bindWrite(boolean setViewport) {}
}
