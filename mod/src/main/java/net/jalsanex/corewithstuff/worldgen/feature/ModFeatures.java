/*
 * Registers the mod's world-generation features under the "corewithstuff" namespace through a
 * deferred register. CRATER supplies a CraterFeature built with the f_67815_ codec. register has
 * to be called with an event bus for the entries to be created.
 */
package net.jalsanex.corewithstuff.worldgen.feature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, "corewithstuff");

    public static final RegistryObject<Feature<?>> CRATER = FEATURES.register("crater", () -> new CraterFeature(NoneFeatureConfiguration.f_67815_));

    public static void register(IEventBus eventBus) {
        FEATURES.register(eventBus);
    }
}
