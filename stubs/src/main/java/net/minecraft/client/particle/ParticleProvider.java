// Stand-in for Minecraft's ParticleProvider: only the members corewithstuff calls.
package net.minecraft.client.particle;

public interface ParticleProvider<T extends net.minecraft.core.particles.ParticleOptions> {
    Particle m_6966_(T options, net.minecraft.client.multiplayer.ClientLevel level, double x, double y, double z,
                     double xSpeed, double ySpeed, double zSpeed);
}
