package io.github.evmefen.blocklook;

import io.github.evmefen.blocklook.compat.Iris;

import net.minecraft.class_1921;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4696;
import net.minecraft.class_5819;

/**
 * The draw engine: renders a {@link Copy} through the vanilla block renderer
 * into the pass's buffers.
 */
final class Engine {
    private Engine() {}

    /** Draws the copy at {@code pose} and queues its shadow; always returns true. */
    static boolean draw(Copy c, class_4587 pose, LookPass pass) {
        // The block centre in the pose's space.
        pose.method_23760().method_23761().transformPosition(0.5f, 0.5f, 0.5f, c.centre);
        class_2680 state = c.state;

        class_1921 type = class_4696.method_29359(state);
        if (type == class_1921.method_23577()) type = class_1921.method_23579();
        class_4588 vc = pass.buffers.getBuffer(type);
        // pass.used is told each layer whose buffer is fetched.
        pass.used(type);
        class_4588 out = Iris.tag(vc, c);
        // Balanced by method_22909 below, so the renderer's changes do not reach the caller's
        // pose.
        pose.method_22903();
        class_310.method_1551().method_1541().method_3355(state, c.home, new View(c), pose, out, true,
                class_5819.method_43049(state.method_26190(c.home)));
        pose.method_22909();
        // Untagged right after drawing, so tagged consumers do not stay bound to this copy.
        c.untagAll();
        // Shadows come from non-shadow draws only, unless the group casts its own.
        if (!c.shadow && (c.group == null || !c.group.ownShadow)) Shadows.add(c, pose.method_23760().method_23761());
        return true;
    }
}
