// Stand-in for Minecraft's FeatureFlagRegistry: only the members corewithstuff calls.
package net.minecraft.world.flag;

public class FeatureFlagRegistry {
    private final FeatureFlagSet allFlags = new FeatureFlagSet();

    public FeatureFlagSet m_247355_() {
        return allFlags;
    }
}
