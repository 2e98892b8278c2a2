// Stand-in for Minecraft's ParticleEngine: only the members corewithstuff calls.
package net.minecraft.client.particle;

public class ParticleEngine {
    private final java.util.Map<net.minecraft.core.particles.ParticleType<?>, ParticleProvider<?>> providers = new java.util.HashMap<>();
    /**
     * Particles kept here are never ticked or removed, unlike the game's engine, which ticks them
     * every tick and drops removed ones.
     */
    private final java.util.List<Particle> particles = new java.util.ArrayList<>();

    public <T extends net.minecraft.core.particles.ParticleOptions> void register(net.minecraft.core.particles.ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Makes the particle with the provider registered for the options' type and keeps it. */
    @SuppressWarnings("unchecked")
    public <T extends net.minecraft.core.particles.ParticleOptions> Particle m_107370_(T options, double x, double y, double z,
                                                                                     double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        if (provider == null) return null;
        Particle particle = provider.m_6966_(options, net.minecraft.client.Minecraft.m_91087_().f_91073_, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) particles.add(particle);
        return particle;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends net.minecraft.core.particles.ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
