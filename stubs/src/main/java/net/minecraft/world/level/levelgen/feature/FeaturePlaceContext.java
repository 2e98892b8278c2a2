// Stand-in for Minecraft's FeaturePlaceContext: only the members corewithstuff calls.
package net.minecraft.world.level.levelgen.feature;

/** Where and with what a feature is placed. */
public class FeaturePlaceContext<T> {
    private final net.minecraft.world.level.WorldGenLevel level;
    private final net.minecraft.core.BlockPos origin;
    private final net.minecraft.util.RandomSource random;
    /**
     * No accessor returns this here, unlike Minecraft's context, which exposes its config.
     */
    private final T config;

    public FeaturePlaceContext(net.minecraft.world.level.WorldGenLevel level, net.minecraft.core.BlockPos origin, net.minecraft.util.RandomSource random, T config) {
        this.level = level;
        this.origin = origin;
        this.random = random;
        this.config = config;
    }

    public net.minecraft.world.level.WorldGenLevel m_159774_() { return level; }

    public net.minecraft.core.BlockPos m_159777_() { return origin; }

    public net.minecraft.util.RandomSource m_225041_() { return random; }
}
