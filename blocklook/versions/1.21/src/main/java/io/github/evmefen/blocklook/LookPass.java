package io.github.evmefen.blocklook;

import io.github.evmefen.blocklook.compat.Iris;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.SequencedMap;
import java.util.Set;

import net.minecraft.class_1921;
import net.minecraft.class_4597;
import net.minecraft.class_9799;

/**
 * A draw pass of a copy: records the render types drawn into its buffers and
 * flushes them, wrapping terrain types in the matching Iris phase unless it is
 * a shadow pass.
 */
public final class LookPass {
    final class_4597 buffers;
    /** Shadow pass: flushed without setting an Iris phase. */
    final boolean shadow;
    /** Render types drawn so far, in first-use order. */
    private final Set<class_1921> used = new LinkedHashSet<>();

    private LookPass(class_4597 buffers, boolean shadow) {
        this.buffers = buffers;
        this.shadow = shadow;
    }

    /**
     * With shaders on, the given buffers are ignored and every pass shares the private source.
     */
    public static LookPass of(class_4597 buffers) {
        // With Iris shaders active, draws go to a private buffer source.
        return new LookPass(Iris.shaders() ? own() : buffers, false);
    }

    /**
     * Built on the first shaders-on pass and reused by every later pass.
     */
    private static class_4597.class_4598 own = null;

    private static class_4597.class_4598 own() {
        if (own == null) {
            // One buffer per block render type, built once.
            SequencedMap<class_1921, class_9799> map = new LinkedHashMap<>();
            for (class_1921 type : class_1921.method_22720()) {
                map.put(type, new class_9799(type.method_22722()));
            }
            own = class_4597.method_22992(map, new class_9799(4096));
        }
        return own;
    }

    /**
     * Shadow passes always draw into the given buffers, even with shaders on.
     */
    public static LookPass shadow(class_4597 buffers) {
        return new LookPass(buffers, true);
    }

    void used(class_1921 type) {
        // The set keeps each type once, so a type drawn many times is flushed once, in first-use
        // order.
        used.add(type);
    }

    /** Draws the recorded render types, if the buffers can be flushed, and forgets them. */
    public void flush() {
        // Only this source type is flushed here, one type at a time.
        if (buffers instanceof class_4597.class_4598 source) {
            for (class_1921 type : used) {
                // Shadow passes and non-terrain types get no phase.
                String phase = shadow ? null
                        : type == class_1921.method_23577() ? "TERRAIN_SOLID"
                        : type == class_1921.method_23581() ? "TERRAIN_CUTOUT"
                        : type == class_1921.method_23579() ? "TERRAIN_CUTOUT_MIPPED"
                        : type == class_1921.method_23583() ? "TERRAIN_TRANSLUCENT" : null;
                if (phase != null) Iris.phase(phase);
                source.method_22994(type);
                // Resetting the phase after each draw keeps it from carrying over to the next
                // type.
                if (phase != null) Iris.phase(null);
            }
            used.clear();
        } else {
            // The list is still cleared, so the next flush starts empty.
            used.clear();
        }
    }
}
