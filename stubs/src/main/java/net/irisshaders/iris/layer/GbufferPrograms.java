// Stand-in for the Iris shader mod: which phase's program draws what is drawn next; the stand-in draws with no
// programs, so it keeps no phase.
package net.irisshaders.iris.layer;

import net.irisshaders.iris.pipeline.WorldRenderingPhase;

public final class GbufferPrograms {
    private GbufferPrograms() {}

    public static void setOverridePhase(WorldRenderingPhase p) {}

    public static void runPhaseChangeNotifier() {}
}
