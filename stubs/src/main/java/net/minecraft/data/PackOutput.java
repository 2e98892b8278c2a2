// Stand-in for Minecraft's PackOutput: only the members corewithstuff calls.
package net.minecraft.data;

public class PackOutput {
}
