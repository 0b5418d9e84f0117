package io.github.evmefen.blocklook;

import io.github.evmefen.blocklook.compat.Iris;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_4597;

/**
 * The buffer source for a pass that draws a look copy, together with the render types the pass wrote into so
 * they can be flushed.
 */
public final class LookPass {
    /**
     * Read by other classes in this package as the target the copy draws into.
     */
    final class_4597 buffers;
    final boolean shadow;

    /** Render types touched in this pass so {@link #flush} can flush exactly the started ones. */
    private final Set<class_1921> used = new LinkedHashSet<>();

    private LookPass(class_4597 buffers, boolean shadow) {
        this.buffers = buffers;
        this.shadow = shadow;
    }

    /**
     * Wrap the frame's buffer source for a main-pass copy. While a shader pack is in use, the pass gets a source
     * of its own instead.
     */
    public static LookPass of(class_4597 buffers) {
        // The own source is static, so every main-pass copy drawn while a shader pack is in use
        // shares the same one.
        return new LookPass(Iris.shaders() ? own() : buffers, false);
    }
    private static class_4597.class_4598 own;

    /** A lazily built source of our own, with one buffer per block render type. */
    private static class_4597.class_4598 own() {
        if (own == null) {
            Map<class_1921, class_287> layers = new LinkedHashMap<>();
            // Each block render type gets a buffer sized by that type; any other type goes through
            // the shared 4096 buffer.
            for (class_1921 layer : class_1921.method_22720()) layers.put(layer, new class_287(layer.method_22722()));
            own = class_4597.method_22992(layers, new class_287(4096));
        }
        return own;
    }

    /** Wrap the frame's buffer source for a shadow-pass copy. Its flush sets no terrain phase. */
    public static LookPass shadow(class_4597 buffers) {
        return new LookPass(buffers, true);
    }

    /** Record that something wrote into this render type. */
    void used(class_1921 layer) {
        // A second write to the same type is a no-op; the set keeps first-use order, which is also
        // the flush order.
        used.add(layer);
    }

    /** Flush every render type touched since the last flush. */
    public void flush() {
        // Only a class_4598 source can flush one render type at a time.
        if (buffers instanceof class_4597.class_4598 source) {
            // Shadow passes, and render types outside the four terrain ones, flush with no phase
            // set.
            for (class_1921 layer : used) {
                String phase = shadow ? null
                        : layer == class_1921.method_23577() ? "TERRAIN_SOLID"
                        : layer == class_1921.method_23581() ? "TERRAIN_CUTOUT"
                        : layer == class_1921.method_23579() ? "TERRAIN_CUTOUT_MIPPED"
                        : layer == class_1921.method_23583() ? "TERRAIN_TRANSLUCENT" : null;
                // Tell Iris which terrain layer is being drawn while this render type flushes.
                if (phase != null) Iris.phase(phase);
                source.method_22994(layer);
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
