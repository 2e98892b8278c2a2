// Stand-in for Minecraft's Rotations: only the members corewithstuff calls.
package net.minecraft.core;

public class Rotations {
}
