/*
 * Registers the beam_fx particle type. Its options carry per-instance settings, read through a
 * legacy deserializer for command and packet parsing and through a codec for serialization.
 * register attaches the type to the mod event bus.
 */
package net.jalsanex.corewithstuff.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.client.particle.CustomBeamParticleOptions;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "corewithstuff");

    public static final RegistryObject<ParticleType<CustomBeamParticleOptions>> CUSTOM_BEAM_PARTICLE = PARTICLES.register("beam_fx",
            () -> new ParticleType<CustomBeamParticleOptions>(false, CustomBeamParticleOptions.DESERIALIZER) {
                @Override
                public Codec<CustomBeamParticleOptions> m_7652_() {
                    return CustomBeamParticleOptions.CODEC;
                }
            });

    public static void register(IEventBus eventBus) {
        PARTICLES.register(eventBus);
    }
}
