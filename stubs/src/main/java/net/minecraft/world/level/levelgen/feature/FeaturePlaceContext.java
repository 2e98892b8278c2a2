// Stand-in for Minecraft's FeaturePlaceContext: only the members corewithstuff calls.
package net.minecraft.world.level.levelgen.feature;

public class FeaturePlaceContext<T> {
}
