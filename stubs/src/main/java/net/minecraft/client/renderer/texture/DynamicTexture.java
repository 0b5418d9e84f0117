// Stand-in for the host game: a texture made from an image in memory; the stand-in draws no pictures, so it keeps
// no pixels.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(NativeImage pixels) {}
}
