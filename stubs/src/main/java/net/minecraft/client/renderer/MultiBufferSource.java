// Stand-in for the host game: hands out a vertex buffer per render layer.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediateWithBuffers(Map<RenderType, BufferBuilder> fixed, BufferBuilder shared) {
        return new BufferSource(shared, fixed);
    }

    /** Buffers per layer; ending a batch moves its vertices to {@link #drawn}. */
    class BufferSource implements MultiBufferSource {
        /** Layer and vertex count of each batch ended, in order. */
        public final List<String> drawn = new ArrayList<>();
        private final BufferBuilder shared;
        private final Map<RenderType, BufferBuilder> fixed;

        protected BufferSource(BufferBuilder shared, Map<RenderType, BufferBuilder> fixed) {
            this.shared = shared;
            this.fixed = fixed;
        }

        @Override public VertexConsumer getBuffer(RenderType type) { return fixed.getOrDefault(type, shared); }

        public void endBatch(RenderType type) {
            BufferBuilder builder = fixed.getOrDefault(type, shared);
            if (builder.vertices.isEmpty()) return;
            drawn.add(type + ":" + builder.vertices.size());
            builder.vertices.clear();
        }
    }
}
