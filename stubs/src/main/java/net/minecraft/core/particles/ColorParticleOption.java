// Stand-in for the host game: a particle tinted in a colour.
package net.minecraft.core.particles;

public record ColorParticleOption(ParticleType<ColorParticleOption> getType, float red, float green, float blue) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float red, float green, float blue) {
        return new ColorParticleOption(type, red, green, blue);
    }

    @Override public String toString() { return getType + " (" + red + ", " + green + ", " + blue + ")"; }
}
