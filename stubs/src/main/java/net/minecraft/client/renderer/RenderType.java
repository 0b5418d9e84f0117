// Stand-in for the host game: the render layers; one instance each, compared by identity.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Hands out fixed render layers and caches one entity cutout layer per texture; this stub's chunk
 * layers are only these four, while Minecraft's list also holds the tripwire layer.
 */
public class RenderType {
    private static final RenderType SOLID = new RenderType("solid", 2097152);
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", 131072);
    private static final RenderType CUTOUT = new RenderType("cutout", 131072);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", 262144);
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block", 262144);
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT = new HashMap<>();

    private final String name;
    private final int bufferSize;

    private RenderType(String name, int bufferSize) {
        this.name = name;
        this.bufferSize = bufferSize;
    }

    public static RenderType solid() { return SOLID; }
    public static RenderType m_110451_() { return solid(); }
    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }
    public static RenderType m_110457_() { return cutoutMipped(); }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType m_110463_() { return cutout(); }
    public static RenderType translucent() { return TRANSLUCENT; }

    /** See-through blocks that move. */
    public static RenderType translucentMovingBlock() { return TRANSLUCENT_MOVING_BLOCK; }
    public static RenderType m_110469_() { return translucentMovingBlock(); }

    /** Entity-like geometry with cut-out texels, one layer per texture. */
    public static RenderType entityCutout(ResourceLocation texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, t -> new RenderType("entity_cutout(" + t + ")", 1536));
    }

    public static List<RenderType> chunkBufferLayers() { return List.of(SOLID, CUTOUT_MIPPED, CUTOUT, TRANSLUCENT); }

    public int bufferSize() { return bufferSize; }

    @Override public String toString() { return name; }
}
