// Stand-in for the host game: a texture's place in its atlas; the stand-in has no atlas, so each spans 0 to 1.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(SpriteContents contents) { this.contents = contents; }

    public SpriteContents contents() { return contents; }
    public SpriteContents m_245424_() { return contents(); }

    public float getU0() { return 0; }
    public float m_118409_() { return getU0(); }

    public float getU1() { return 1; }
    public float m_118410_() { return getU1(); }

    public float getV0() { return 0; }
    public float m_118411_() { return getV0(); }

    public float getV1() { return 1; }
    public float m_118412_() { return getV1(); }
}
