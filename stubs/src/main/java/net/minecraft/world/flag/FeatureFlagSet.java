// Stand-in for Minecraft's FeatureFlagSet: only the members corewithstuff calls.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
