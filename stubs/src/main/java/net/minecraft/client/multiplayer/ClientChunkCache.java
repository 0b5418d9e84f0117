// Stand-in for the host game: the client's chunk source; a light change dirties the section's mesh.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LightChunkGetter;

public class ClientChunkCache implements LightChunkGetter {
    /** The level the cache serves, set by the level. */
    ClientLevel level;

    /** The chunk, when the level holds it. */
    public LevelChunk getChunkNow(int x, int z) {
        return level.chunkKeys().contains((long) x << 32 | z & 0xFFFFFFFFL) ? level.getChunk(x, z) : null;
    }

    @Override
    public void onLightUpdate(LightLayer layer, SectionPos pos) {
        Minecraft.getInstance().levelRenderer.setSectionDirty(pos.x(), pos.y(), pos.z());
    }

    public void m_6506_(LightLayer layer, SectionPos pos) { onLightUpdate(layer, pos); }
}
