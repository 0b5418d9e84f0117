// Stand-in for the Iris shader mod: the phases of a frame whose shader programs a mod may ask for.
package net.irisshaders.iris.pipeline;

public enum WorldRenderingPhase {
    TERRAIN_SOLID, TERRAIN_CUTOUT, TERRAIN_CUTOUT_MIPPED, TERRAIN_TRANSLUCENT
}
