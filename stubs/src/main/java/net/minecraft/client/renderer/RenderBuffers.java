// Stand-in for the host game: the client's buffers for a frame, one per render layer.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(null, new LinkedHashMap<>());

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
