// Stand-in for the host game: a particle in the client's level: where it is, how it moves, how long it lasts, and the
// light it is drawn with.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.LightLayer;

public class Particle {
    protected final ClientLevel level;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age;
    protected final int lifetime;
    public final ParticleOptions options;
    private boolean removed;

    public Particle(ClientLevel level, ParticleOptions options, double x, double y, double z, double xd, double yd, double zd, int lifetime) {
        this.level = level;
        this.options = options;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.lifetime = lifetime;
    }

    /** Moves by its speed, slowing a little each tick, until its time is up. */
    public void tick() {
        if (age++ >= lifetime) {
            removed = true;
            return;
        }
        x += xd;
        y += yd;
        z += zd;
        xd *= 0.96;
        yd *= 0.96;
        zd *= 0.96;
    }

    public boolean isAlive() { return !removed; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /** The packed light where it is. */
    public int getLightColor(float partialTick) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return level.hasChunkAt(pos) ? LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos)) : 0;
    }
}
