// Stand-in for Minecraft's Feature: only the members corewithstuff calls.
package net.minecraft.world.level.levelgen.feature;

/** A world-generation feature: places itself in a level when a chunk generates. */
public abstract class Feature<T> {
    private final com.mojang.serialization.Codec<T> configCodec;

    public Feature(com.mojang.serialization.Codec<T> configCodec) { this.configCodec = configCodec; }

    /** Places the feature; whether anything was placed. */
    public abstract boolean m_142674_(FeaturePlaceContext<T> context);
}
