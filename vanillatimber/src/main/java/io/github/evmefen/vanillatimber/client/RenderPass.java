package io.github.evmefen.vanillatimber.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * One pass of falling-tree drawing into a buffer source.
 *
 * Geometry is streamed into the buffers of the vanilla layers, and {@link #flush} ends each layer
 * that was written, once.
 */
public final class RenderPass {
    final PoseStack ps;
    final Vec3 cam;

    /** Whether this is a shadow pass. */
    public boolean shadow;
    /** The pass's {@code blocklook} session, built lazily. */
    Object look;

    private final MultiBufferSource.BufferSource buffers;
    /**
     * A linked set, so flush ends each layer once, in first-used order, however many submits wrote
     * to it.
     */
    private final Set<RenderType> used = new LinkedHashSet<>();

    public RenderPass(PoseStack ps, MultiBufferSource.BufferSource buffers, Vec3 cam) {
        this.ps = ps;
        this.buffers = buffers;
        this.cam = cam;
    }

    /** A vanilla terrain layer we draw into. */
    enum Layer {
        SOLID, CUTOUT, CUTOUT_MIPPED, TRANSLUCENT
    }

    /** Geometry that writes itself with a model matrix into a vertex consumer. */
    interface Geometry {
        void render(Matrix4f model, VertexConsumer vc);
    }

    /** Draws {@code geometry} under {@code model} into the layer's buffer, and remembers the layer for {@link #flush}. */
    void submit(Matrix4f model, Layer layer, Geometry geometry) {
        RenderType type = type(layer);

        // The model is pushed onto the current pose and popped right after, so submits never stack
        // on each other.
        ps.m_85836_();
        ps.m_252931_(model);
        geometry.render(ps.m_85850_().m_252922_(), buffers.m_6299_(type));
        ps.m_85849_();

        used.add(type);
    }

    /** Flushes the {@code blocklook} session, then ends every layer we wrote. */
    void flush() {
        // The blocklook session writes into these same buffers, so it is flushed before the layers
        // are ended.
        Looks.flush(this);
        for (RenderType t : used) buffers.m_109912_(t);
        // Cleared so that a reused pass ends only the layers written since this flush.
        used.clear();
    }

    /** The buffer behind {@link #submit}, for {@code blocklook}'s draw. */
    MultiBufferSource.BufferSource target() {
        return buffers;
    }

    /** The level's directional shade per {@link Direction}, indexed by ordinal. */
    float[] shades(ClientLevel level) {
        float[] s = new float[6];
        for (Direction d : Direction.values()) s[d.ordinal()] = level.m_7717_(d, true);
        return s;
    }

    private static RenderType type(Layer layer) {
        return switch (layer) {
            case SOLID -> RenderType.m_110451_();
            case CUTOUT -> RenderType.m_110463_();
            case CUTOUT_MIPPED -> RenderType.m_110457_();
            case TRANSLUCENT -> RenderType.m_110469_();
        };
    }

    /** Partial tick. */
    static float partial(Minecraft mc) {
        return mc.m_91296_();
    }
}
