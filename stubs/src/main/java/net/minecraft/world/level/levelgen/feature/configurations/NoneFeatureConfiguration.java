// Stand-in for Minecraft's NoneFeatureConfiguration: only the members corewithstuff calls.
package net.minecraft.world.level.levelgen.feature.configurations;

public class NoneFeatureConfiguration {
}
