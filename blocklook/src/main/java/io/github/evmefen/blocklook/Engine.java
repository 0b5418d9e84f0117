package io.github.evmefen.blocklook;

import io.github.evmefen.blocklook.compat.Iris;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.util.RandomSource;

/**
 * The draw engine: renders a {@link Copy} through the vanilla block renderer
 * into the pass's buffers.
 */
final class Engine {
    private Engine() {}

    /** Draws the copy at {@code pose} and queues its shadow; always returns true. */
    static boolean draw(Copy c, PoseStack pose, LookPass pass) {
        // The block centre in the pose's space.
        pose.last().pose().transformPosition(0.5f, 0.5f, 0.5f, c.centre);
        BlockState state = c.state;

        RenderType type = ItemBlockRenderTypes.getMovingBlockRenderType(state);
        if (type == RenderType.solid()) type = RenderType.cutoutMipped();
        VertexConsumer vc = pass.buffers.getBuffer(type);
        // pass.used is told each layer whose buffer is fetched.
        pass.used(type);
        VertexConsumer out = Iris.tag(vc, c);
        // Balanced by popPose below, so the renderer's changes do not reach the caller's
        // pose.
        pose.pushPose();
        // Set while the copy renders, so the Iris mid-block hook can find its centre.
        BlockLook.current = c;
        try {
            Minecraft.getInstance().getBlockRenderer().renderBatched(state, c.home, new View(c), pose, out, true,
                    RandomSource.create(state.getSeed(c.home)));
        } finally {
            BlockLook.current = null;
        }
        pose.popPose();
        // Untagged right after drawing, so tagged consumers do not stay bound to this copy.
        c.untagAll();
        // Shadows come from non-shadow draws only, unless the group casts its own.
        if (!c.shadow && (c.group == null || !c.group.ownShadow)) Shadows.add(c, pose.last().pose());
        return true;
    }
}
