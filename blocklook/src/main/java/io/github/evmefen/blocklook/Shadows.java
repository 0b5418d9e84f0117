package io.github.evmefen.blocklook;

import io.github.evmefen.blocklook.compat.Iris;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

/**
 * Collects the copies to draw in the shader shadow pass during the frame and replays them later.
 */
public final class Shadows {
    private record Entry(Copy copy, Matrix4f pose) {}

    private static final List<Entry> LIST = new ArrayList<>();

    private Shadows() {}

    /**
     * Queue a copy for the shadow pass, with its pose turned into world orientation when the copy has one.
     * Only while a shader pack is in use, and at most 4096 entries.
     */
    static void add(Copy copy, Matrix4f pose) {
        // The cap keeps the list bounded when no replay empties it.
        if (LIST.size() >= 4096 || !Iris.shaders()) return;
        // Copied so later changes to the caller's matrix don't reach the queued entry.
        Matrix4f rel = new Matrix4f(pose);
        if (copy.viewToWorld() != null) {
            // The world rotation is applied after the pose: rel = rotation * pose.
            rel = new Matrix4f().rotate(copy.viewToWorld()).mul(pose);
        }
        LIST.add(new Entry(copy, rel));
    }

    /** Empty the queue and draw each queued copy's shadow copy relative to the camera at cx, cy, cz. */
    public static void replay(PoseStack ps, double cx, double cy, double cz, LookPass sink) {
        if (LIST.isEmpty()) return;
        // The queue is copied and cleared first, so copies queued while drawing wait for the next
        // replay instead of extending this loop.
        Entry[] entries = LIST.toArray(new Entry[0]);
        LIST.clear();
        for (Entry e : entries) {
            // One push and pop per entry keeps each copy's transform from leaking into the next.
            ps.pushPose();
            ps.translate(e.copy.camX() - cx, e.copy.camY() - cy, e.copy.camZ() - cz);
            ps.last().pose().mul(e.pose);
            Engine.draw(e.copy.shadowOf(), ps, sink);
            ps.popPose();
        }
    }
}
