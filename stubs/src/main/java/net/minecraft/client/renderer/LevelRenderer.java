// Stand-in for the host game: keeps a mesh per section, rebuilds the sections marked dirty and draws level frames.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

public class LevelRenderer {
    private final SectionCompiler sectionCompiler;
    private final LongLinkedOpenHashSet dirty = new LongLinkedOpenHashSet();
    /** The last mesh built per section. */
    public final Long2ObjectOpenHashMap<BufferBuilder> meshes = new Long2ObjectOpenHashMap<>();

    public LevelRenderer(BlockRenderDispatcher blockRenderer) { this.sectionCompiler = new SectionCompiler(blockRenderer); }

    /** The cells drawn from data their model gathered for them, by position, with how they were drawn. */
    public Map<BlockPos, String> cellsFromModelData() {
        Map<BlockPos, String> out = new LinkedHashMap<>();
        sectionCompiler.fromData.forEach((cell, drawn) -> out.put(BlockPos.of(cell), drawn));
        return out;
    }

    public void setSectionDirty(int x, int y, int z) { dirty.add(SectionPos.asLong(x, y, z)); }

    /** Rebuilds every dirty section of the level. */
    public void compileSections(ClientLevel level) {
        while (!dirty.isEmpty()) {
            long section = dirty.removeFirstLong();
            meshes.put(section, sectionCompiler.compile(SectionPos.of(section), level));
        }
    }

    /** Packed light of a cell: its sky light, and its block light or the state's own emission if brighter. */
    public static int getLightColor(BlockAndTintGetter level, BlockState state, BlockPos pos) {
        return LightTexture.pack(Math.max(level.getBrightness(LightLayer.BLOCK, pos), state.getLightEmission()),
                level.getBrightness(LightLayer.SKY, pos));
    }

    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) { return getLightColor(level, level.getBlockState(pos), pos); }

    /** Draws one frame of the level from the camera: the sections keep no picture; the mods draw after the
     *  (absent) entities into the client's render buffers, whose batches then end. */
    public void renderLevel(float partialTick, Camera camera) {
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        PoseStack pose = new PoseStack();
        DeltaTracker delta = ignoreFrozen -> partialTick;
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
            @Override public PoseStack matrixStack() { return pose; }
            @Override public MultiBufferSource consumers() { return buffers; }
            @Override public Camera camera() { return camera; }
            @Override public DeltaTracker tickCounter() { return delta; }
        });
        buffers.endBatch();
    }
}
