// Stand-in for Minecraft's Feature: only the members corewithstuff calls.
package net.minecraft.world.level.levelgen.feature;

public class Feature<T> {
}
