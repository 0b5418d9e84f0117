// Stand-in for the host game: a kind of particle that takes no options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String id) { super(id); }

    @Override public ParticleType<?> getType() { return this; }
}
