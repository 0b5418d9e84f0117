// Stand-in for the host game: the pixels of one texture in an atlas, read from its png; a texture the game's assets
// lack stands as the game's missing texture does, opaque.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    private final NativeImage image;

    public SpriteContents(ResourceLocation name) {
        this.name = name;
        NativeImage read = null;
        try (InputStream in = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(name.withPath("textures/" + name.getPath() + ".png")).open()) {
            read = NativeImage.read(in);
        } catch (IOException e) {
            // missing art: no pixels, nothing see-through
        }
        image = read;
    }

    public ResourceLocation name() { return name; }
    public ResourceLocation m_246162_() { return name(); }

    public int width() { return image == null ? 16 : image.getWidth(); }
    public int m_246492_() { return width(); }

    public int height() { return image == null ? 16 : image.getHeight(); }
    public int m_245330_() { return height(); }

    /** Whether the pixel is see-through (the stand-in's textures have one frame). */
    public boolean isTransparent(int frame, int x, int y) { return image != null && (image.getPixelRGBA(x, y) >>> 24) == 0; }
    public boolean m_245970_(int frame, int x, int y) { return isTransparent(frame, x, y); }
}
