// Stand-in for Forge's RegisterParticleProvidersEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterParticleProvidersEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraft.client.particle.ParticleEngine particleEngine;

    public RegisterParticleProvidersEvent(net.minecraft.client.particle.ParticleEngine particleEngine) {
        this.particleEngine = particleEngine;
    }

    public <T extends net.minecraft.core.particles.ParticleOptions> void registerSpriteSet(
            net.minecraft.core.particles.ParticleType<T> type,
            net.minecraft.client.particle.ParticleEngine.SpriteParticleRegistration<T> registration) {
        // Builds the provider at once from an empty SpriteSet that nothing fills; Forge hands the
        // registration to the engine, which supplies atlas sprites.
        particleEngine.register(type, registration.m_107419_(new net.minecraft.client.particle.SpriteSet() { }));
    }
}
