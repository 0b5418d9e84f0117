// Stand-in for the host game: the main frame buffer; the stand-in draws nothing into it.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void bindWrite(boolean setViewport) {}
}
