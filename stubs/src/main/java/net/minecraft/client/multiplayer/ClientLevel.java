// Stand-in for the host game: the client's copy of the level. Changes from the server arrive through
// setServerVerifiedBlockState; a change dirties the section's mesh.
package net.minecraft.client.multiplayer;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource;

    public ClientLevel() { this(new ClientChunkCache()); }

    private ClientLevel(ClientChunkCache chunkSource) {
        super(chunkSource);
        this.chunkSource = chunkSource;
        chunkSource.level = this;
    }

    public ClientChunkCache getChunkSource() { return chunkSource; }
    public ClientChunkCache m_7726_() { return getChunkSource(); }

    /** Counts the tick; the displays take what the server sent them. */
    public void tick(BooleanSupplier haveTime) {
        gameTime++;
        for (Entity e : getAllEntities()) if (e instanceof Display d) d.clientTick();
    }

    /** The entities the client draws. */
    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
    public Iterable<Entity> m_104735_() { return entitiesForRendering(); }

    /** The entity with the id the server gave it, or null. */
    public Entity getEntity(int id) {
        for (Entity e : getAllEntities()) if (e.getId() == id) return e;
        return null;
    }

    @Override public boolean isClientSide() { return true; }

    /** A particle for the client to show. */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xd, yd, zd);
    }
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        addParticle(options, x, y, z, xd, yd, zd);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return super.setBlock(pos, state, flags, recursionLeft);
    }

    public void setServerVerifiedBlockState(BlockPos pos, BlockState state, int flags) {
        super.setBlock(pos, state, flags, 512);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        Minecraft.getInstance().levelRenderer.setSectionDirty(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }
}
