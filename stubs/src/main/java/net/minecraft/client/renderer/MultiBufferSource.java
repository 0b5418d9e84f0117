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

    /** Buffers per layer: the fixed ones, else the shared one (without one, each layer gets its own fixed buffer
     *  when first asked for); ending a batch moves its vertices to {@link #drawn} and {@link #vertices}. */
    class BufferSource implements MultiBufferSource {
        /** Layer and vertex count of each batch ended, in order. */
        public final List<String> drawn = new ArrayList<>();
        /** The vertices of each batch ended, in the order of {@link #drawn}. */
        public final List<List<BufferBuilder.Vertex>> vertices = new ArrayList<>();
        private final BufferBuilder shared;
        private final Map<RenderType, BufferBuilder> fixed;
        /** The layer the shared buffer was last handed out for. */
        private RenderType sharedType;

        protected BufferSource(BufferBuilder shared, Map<RenderType, BufferBuilder> fixed) {
            this.shared = shared;
            this.fixed = fixed;
        }

        @Override public VertexConsumer getBuffer(RenderType type) {
            if (fixed.containsKey(type)) return fixed.get(type);
            if (shared == null) return fixed.computeIfAbsent(type, t -> new BufferBuilder(t.bufferSize()));
            sharedType = type;
            return shared;
        }
        public VertexConsumer m_6299_(RenderType type) { return getBuffer(type); }

        public void endBatch(RenderType type) {
            BufferBuilder builder = fixed.getOrDefault(type, shared);
            if (builder == null || builder.vertices.isEmpty()) return;
            drawn.add(type + ":" + builder.vertices.size());
            vertices.add(List.copyOf(builder.vertices));
            builder.vertices.clear();
        }
        public void m_109912_(RenderType type) { endBatch(type); }

        /** Ends every batch. */
        public void endBatch() {
            if (sharedType != null) endBatch(sharedType);
            for (RenderType type : List.copyOf(fixed.keySet())) endBatch(type);
        }
    }
}
