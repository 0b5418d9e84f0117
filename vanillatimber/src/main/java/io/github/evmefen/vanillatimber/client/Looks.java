package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.blocklook.BlockLook;
import io.github.evmefen.blocklook.LookGroup;
import io.github.evmefen.blocklook.LookPass;
import io.github.evmefen.vanillatimber.client.compat.IrisCompat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/* The one place that talks to {@code blocklook}. */

final class Looks {
    private Looks() {}
    /**
     * Any value other than exactly "false" leaves drawing on, an unset property included.
     */
    private static final boolean ON = !"false".equals(System.getProperty("vanilla_timber.blocklook"));

    /**
     * Whether {@code blocklook} drawing is used: not switched off by the {@code vanilla_timber.blocklook}
     * property, and Iris not active.
     */
    static boolean on() { return ON && !IrisCompat.active(); }

    static void hold(BlockPos pos) { BlockLook.hold(pos); }
    static void release(BlockPos pos) { BlockLook.release(pos); }
    static boolean waiting(BlockPos pos) { return BlockLook.waiting(pos); }

    /** Captures a fall's cells as one group, with its own shadow, drawn as an entity. */
    static Object group(List<BlockPos> cells) {
        LookGroup g = LookGroup.capture(cells);
        g.ownShadow = true;
        g.asEntity = true;
        return g;
    }

    /** Takes a cell out of its group. */
    static void leave(Object group, BlockPos pos) {
        if (group != null) ((LookGroup) group).leave(pos);
    }

    /**
     * Stores w as the group's follow, and does nothing without a group.
     */
    static void follow(Object group, float w) {
        if (group != null) ((LookGroup) group).follow = w;
    }

    /** @return whether {@code blocklook} drew the block. */
    static boolean draw(RenderPass pass, BlockState state, BlockPos home, Matrix4f m, float moved, float turned, Object group) {
        // The fall's matrix is pushed only for this draw; the finally pops it even if blocklook
        // throws.
        pass.ps.m_85836_();
        pass.ps.m_252931_(m);
        // The normal matrix gets the matching transform so normals turn with the block.
        pass.ps.m_85850_().m_252943_().mul(m.normal(new Matrix3f()));
        try {
            // Built once, on the first draw of the pass, as a shadow session if shadow is set
            // then; later draws reuse it, so shadow must be set before the first draw.
            if (pass.look == null) pass.look = pass.shadow ? LookPass.shadow(pass.target()) : LookPass.of(pass.target());
            return BlockLook.draw(state, home, pass.ps, (LookPass) pass.look, moved, turned, (LookGroup) group);
        } finally {
            pass.ps.m_85849_();
        }
    }

    /** Flushes the pass's {@code blocklook} session, if one was started. */
    static void flush(RenderPass pass) {
        if (pass.look != null) ((LookPass) pass.look).flush();
    }
}
