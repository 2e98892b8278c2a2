// Stand-in for Minecraft's Advancement: only the members corewithstuff calls.
package net.minecraft.advancements;

public class Advancement {
}
