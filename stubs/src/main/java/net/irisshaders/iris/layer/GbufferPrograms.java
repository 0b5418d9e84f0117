// Stand-in for the Iris shader mod: which phase's program draws what is drawn next.
package net.irisshaders.iris.layer;

import net.irisshaders.iris.pipeline.WorldRenderingPhase;

public final class GbufferPrograms {
    private static WorldRenderingPhase override;
    /** The phase the pipeline draws in, as last notified; null for the frame's own phase. */
    private static WorldRenderingPhase phase;

    private GbufferPrograms() {}

    public static void setOverridePhase(WorldRenderingPhase p) { override = p; }

    public static void runPhaseChangeNotifier() { phase = override; }
}
