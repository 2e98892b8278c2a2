// Stand-in for Minecraft's SectionPos: only the members corewithstuff calls.
package net.minecraft.core;

public class SectionPos {
}
