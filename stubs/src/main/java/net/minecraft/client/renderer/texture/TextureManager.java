// Stand-in for the host game: the registered textures, by id; the stand-in draws no pictures, so it keeps none.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    public void register(ResourceLocation id, AbstractTexture texture) {}
}
