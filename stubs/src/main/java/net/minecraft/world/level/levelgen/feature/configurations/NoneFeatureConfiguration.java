// Stand-in for Minecraft's NoneFeatureConfiguration: only the members corewithstuff calls.
package net.minecraft.world.level.levelgen.feature.configurations;

/** The configuration of a feature that takes none. */
public class NoneFeatureConfiguration {
    public static final com.mojang.serialization.Codec<NoneFeatureConfiguration> f_67815_ = new com.mojang.serialization.Codec<>() { };
}
