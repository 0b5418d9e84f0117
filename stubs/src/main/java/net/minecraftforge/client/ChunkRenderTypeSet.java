// Stand-in for the Forge loader: the render layers a block's model draws into.
package net.minecraftforge.client;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) { this.types = types; }

    public static ChunkRenderTypeSet of(RenderType... types) { return new ChunkRenderTypeSet(new LinkedHashSet<>(java.util.List.of(types))); }

    /** Every layer of any of the sets. */
    public static ChunkRenderTypeSet union(Collection<ChunkRenderTypeSet> sets) {
        Set<RenderType> all = new LinkedHashSet<>();
        for (ChunkRenderTypeSet s : sets) all.addAll(s.types);
        return new ChunkRenderTypeSet(all);
    }

    public boolean contains(RenderType type) { return types.contains(type); }

    public Set<RenderType> asSet() { return types; }
}
