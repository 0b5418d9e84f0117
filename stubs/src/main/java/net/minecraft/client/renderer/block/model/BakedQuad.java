// Stand-in for the host game: one four-cornered face of a block model, baked: each corner as 8 ints (x, y, z as
// float bits, colour, u, v as float bits, light, normal), the face's direction, its tint index (-1 for none) and
// whether the level's face shade applies to it, its texture, and whether ambient occlusion applies.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final boolean shade;
    private final TextureAtlasSprite sprite;
    private final boolean ambientOcclusion;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade, boolean ambientOcclusion) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
        this.ambientOcclusion = ambientOcclusion;
    }

    public int[] getVertices() { return vertices; }
    public int[] m_111303_() { return getVertices(); }
    public boolean isTinted() { return tintIndex != -1; }
    public boolean m_111304_() { return isTinted(); }
    public int getTintIndex() { return tintIndex; }
    public int m_111305_() { return getTintIndex(); }
    public Direction getDirection() { return direction; }
    public Direction m_111306_() { return getDirection(); }
    public boolean isShade() { return shade; }
    public boolean m_111307_() { return isShade(); }
    public TextureAtlasSprite getSprite() { return sprite; }
    public TextureAtlasSprite m_173410_() { return getSprite(); }
    public boolean hasAmbientOcclusion() { return ambientOcclusion; }
}
