package io.github.evmefen.blocklook;

import io.github.evmefen.blocklook.compat.Iris;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;
import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.client.renderer.MultiBufferSource;

/**
 * The buffer source for a pass that draws a look copy, together with the render types the pass wrote into so
 * they can be flushed.
 */
public final class LookPass {
    /**
     * Read by other classes in this package as the target the copy draws into.
     */
    final MultiBufferSource buffers;
    final boolean shadow;

    /** Render types touched in this pass so {@link #flush} can flush exactly the started ones. */
    private final Set<RenderType> used = new LinkedHashSet<>();

    private LookPass(MultiBufferSource buffers, boolean shadow) {
        this.buffers = buffers;
        this.shadow = shadow;
    }

    /**
     * Wrap the frame's buffer source for a main-pass copy. While a shader pack is in use, the pass gets a source
     * of its own instead.
     */
    public static LookPass of(MultiBufferSource buffers) {
        // The own source is static, so every main-pass copy drawn while a shader pack is in use
        // shares the same one.
        return new LookPass(Iris.shaders() ? own() : buffers, false);
    }
    private static MultiBufferSource.BufferSource own;

    /** A lazily built source of our own, with one buffer per block render type. */
    private static MultiBufferSource.BufferSource own() {
        if (own == null) {
            Map<RenderType, BufferBuilder> layers = new LinkedHashMap<>();
            // Each block render type gets a buffer sized by that type; any other type goes through
            // the shared 4096 buffer.
            for (RenderType layer : RenderType.chunkBufferLayers()) layers.put(layer, new BufferBuilder(layer.bufferSize()));
            own = MultiBufferSource.immediateWithBuffers(layers, new BufferBuilder(4096));
        }
        return own;
    }

    /** Wrap the frame's buffer source for a shadow-pass copy. Its flush sets no terrain phase. */
    public static LookPass shadow(MultiBufferSource buffers) {
        return new LookPass(buffers, true);
    }

    /** Record that something wrote into this render type. */
    void used(RenderType layer) {
        // A second write to the same type is a no-op; the set keeps first-use order, which is also
        // the flush order.
        used.add(layer);
    }

    /** Flush every render type touched since the last flush. */
    public void flush() {
        // Only a MultiBufferSource.BufferSource source can flush one render type at a time.
        if (buffers instanceof MultiBufferSource.BufferSource source) {
            // Shadow passes, and render types outside the four terrain ones, flush with no phase
            // set.
            for (RenderType layer : used) {
                String phase = shadow ? null
                        : layer == RenderType.solid() ? "TERRAIN_SOLID"
                        : layer == RenderType.cutout() ? "TERRAIN_CUTOUT"
                        : layer == RenderType.cutoutMipped() ? "TERRAIN_CUTOUT_MIPPED"
                        : layer == RenderType.translucent() ? "TERRAIN_TRANSLUCENT" : null;
                // Tell Iris which terrain layer is being drawn while this render type flushes.
                if (phase != null) Iris.phase(phase);
                source.endBatch(layer);
                // Cleared right after this flush so the phase doesn't stay set for later drawing.
                if (phase != null) Iris.phase(null);
            }
            // Cleared after flushing so the next flush covers only types written since.
            used.clear();
        } else {
            // No known way to flush this consumer; just forget the marks.
            used.clear();
        }
    }
}
