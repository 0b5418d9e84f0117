// Stand-in for the host game: grabs the frame buffer as an image. The stand-in draws nothing into it, so the image is
// blank, the frame buffer's size.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    public static NativeImage takeScreenshot(RenderTarget target) { return new NativeImage(target.width, target.height, true); }
    public static NativeImage m_92279_(RenderTarget target) { return takeScreenshot(target); }
}
