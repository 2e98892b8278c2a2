// Stand-in for Minecraft's Stats: only the members corewithstuff calls.
package net.minecraft.stats;

public class Stats {
}
