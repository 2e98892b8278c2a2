/*
 * Turns each spawn of the custom beam particle type into an entry on the shared
 * AuraVisualEvents.ACTIVE_PARTICLES list, copying type, shape, position, velocity, colour, size
 * and maxAge from the options. The game still gets an object back: an empty NoRenderParticle
 * subclass at the spawn point with zero velocity.
 */
package net.jalsanex.corewithstuff.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.jalsanex.corewithstuff.client.events.AuraVisualEvents;

public class CustomBeamParticleFactory implements ParticleProvider<CustomBeamParticleOptions> {
    /**
     * The velocity arguments reach only the list entry, never the returned object.
     */
    @Override
    public Particle m_6966_(CustomBeamParticleOptions options, ClientLevel level, double x, double y, double z, double vx, double vy, double vz) {
        AuraVisualEvents.ACTIVE_PARTICLES.add(
                new AuraVisualEvents.CustomParticle(
                        options.pType,
                        options.pShape,
                        x, y, z,
                        vx, vy, vz,
                        options.color,
                        options.size,
                        options.maxAge
                )
        );
        // Return a dummy particle to satisfy the factory return type (it won't be used in rendering)
        return new NoRenderParticle(level, x, y, z, 0, 0, 0) {
        };
    }
}
