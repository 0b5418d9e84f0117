// Stand-in for the Iris shader mod: the shadow pass, drawn from the camera at the start of each level frame while a
// pack is in use. The stand-in level has no entities; mods add their shadow casters when renderEntities returns.
package net.irisshaders.iris.shadows;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShadowRenderer {
    private static final Logger LOG = LoggerFactory.getLogger("Iris");
    /** True while the shadow map is drawn. */
    public static boolean active;
    /** Each batch the shadow passes drew, in order: layer, vertex count and the block ids on its vertices. */
    public static final List<String> drawn = new ArrayList<>();

    private final Map<RenderType, BufferBuilder> layers = new LinkedHashMap<>();
    private final MultiBufferSource.BufferSource buffers;

    public ShadowRenderer() {
        for (RenderType layer : RenderType.chunkBufferLayers()) layers.put(layer, new BufferBuilder(layer.bufferSize()));
        // Each layer's batch is logged as it ends, whether a mod or the pass ends it
        buffers = new MultiBufferSource.BufferSource(new BufferBuilder(256), layers) {
            @Override public void endBatch(RenderType layer) {
                BufferBuilder builder = layers.get(layer);
                if (builder != null && !builder.vertices.isEmpty()) {
                    TreeSet<Integer> ids = new TreeSet<>();
                    for (BufferBuilder.Vertex v : builder.vertices) ids.add(v.extra() == null ? -1 : v.extra()[0]);
                    ShadowRenderer.drawn.add(layer + ":" + builder.vertices.size() + " block ids " + ids);
                    LOG.info("Iris: shadow pass drew {} vertices into {}, block ids {}", builder.vertices.size(), layer, ids);
                }
                super.endBatch(layer);
            }
        };
    }

    public void renderShadows(LevelRenderer levelRenderer, float partialTick, Camera camera) {
        Vec3 c = camera.getPosition();
        active = true;
        try {
            renderEntities(levelRenderer, Minecraft.getInstance().getBlockRenderer(), buffers, new PoseStack(),
                    partialTick, camera, c.x, c.y, c.z);
        } finally {
            active = false;
        }
        layers.keySet().forEach(buffers::endBatch);
    }

    /** Returns how many entities it drew. */
    public int renderEntities(LevelRenderer levelRenderer, BlockRenderDispatcher dispatcher,
                              MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, float partialTick,
                              Camera camera, double cameraX, double cameraY, double cameraZ) {
        return 0;
    }
}
