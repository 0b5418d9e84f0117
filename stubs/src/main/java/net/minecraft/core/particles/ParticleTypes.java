// Stand-in for the host game: the game's particles the mods show.
package net.minecraft.core.particles;

/**
 * These types are plain objects here, while the game registers each one in its particle type
 * registry.
 */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final ParticleType<BlockParticleOption> FALLING_DUST = new ParticleType<>("falling_dust");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType CHERRY_LEAVES = new SimpleParticleType("cherry_leaves");
    public static final SimpleParticleType PALE_OAK_LEAVES = new SimpleParticleType("pale_oak_leaves");
    public static final ParticleType<ColorParticleOption> TINTED_LEAVES = new ParticleType<>("tinted_leaves");
    public static final ParticleType<BlockParticleOption> f_123794_ = BLOCK;
    public static final ParticleType<BlockParticleOption> f_123814_ = FALLING_DUST;
    public static final SimpleParticleType f_123759_ = POOF;
    public static final SimpleParticleType f_123796_ = CLOUD;
    public static final SimpleParticleType f_123797_ = CRIT;
    public static final SimpleParticleType f_276452_ = CHERRY_LEAVES;

    private ParticleTypes() {}
}
