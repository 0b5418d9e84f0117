// Stand-in for the host game: one four-cornered face of a block model, baked: each corner as 8 ints (x, y, z as
// float bits, colour, u, v as float bits, light, normal), the face's direction, its tint index (-1 for none) and
// whether the level's face shade applies to it.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final boolean shade;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.shade = shade;
    }

    public int[] getVertices() { return vertices; }
    public int getTintIndex() { return tintIndex; }
    public Direction getDirection() { return direction; }
    public boolean isShade() { return shade; }
}
