// Stand-in for the host game: who the light engine tells that a section's light changed.
package net.minecraft.world.level.chunk;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;

public interface LightChunkGetter {
    default void onLightUpdate(LightLayer layer, SectionPos pos) {}
}
