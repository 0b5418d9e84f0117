// Stand-in for the host game: keeps a mesh per section, rebuilds the sections marked dirty and draws level frames.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.SectionPos;

public class LevelRenderer {
    private final SectionCompiler sectionCompiler;
    private final LongLinkedOpenHashSet dirty = new LongLinkedOpenHashSet();
    /** The last mesh built per section. */
    public final Long2ObjectOpenHashMap<BufferBuilder> meshes = new Long2ObjectOpenHashMap<>();

    public LevelRenderer(BlockRenderDispatcher blockRenderer) { this.sectionCompiler = new SectionCompiler(blockRenderer); }

    public void setSectionDirty(int x, int y, int z) { dirty.add(SectionPos.asLong(x, y, z)); }

    /** Rebuilds every dirty section of the level. */
    public void compileSections(ClientLevel level) {
        while (!dirty.isEmpty()) {
            long section = dirty.removeFirstLong();
            meshes.put(section, sectionCompiler.compile(SectionPos.of(section), level));
        }
    }

    /** Draws one frame of the level from the camera; the stand-in keeps no picture, renderer mods hook in here. */
    public void renderLevel(float partialTick, Camera camera) {}
}
