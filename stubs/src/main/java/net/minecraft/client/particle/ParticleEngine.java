// Stand-in for the host game: the client's particles: made when the level adds one, ticked with the client, and drawn
// each frame (the stand-in keeps what it drew: each particle's kind, place and light).
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    /** Every live particle, in the order they came. */
    public final List<Particle> particles = new ArrayList<>();
    /** What the last frame drew. */
    public final List<String> drawn = new ArrayList<>();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** A particle of that kind, lasting 8 to 19 ticks. */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle p = new Particle(level, options, x, y, z, xd, yd, zd, 8 + level.getRandom().nextInt(12));
        particles.add(p);
        return p;
    }

    public void tick() {
        for (Particle p : particles) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public void render(float partialTick) {
        drawn.clear();
        for (Particle p : particles) {
            drawn.add(String.format("%s at %.2f %.2f %.2f light %d", p.options.getType(), p.getX(), p.getY(), p.getZ(), p.getLightColor(partialTick)));
        }
    }
}
