// Stand-in for Minecraft's LevelTicks: only the members corewithstuff calls.
package net.minecraft.world.ticks;

public class LevelTicks {
}
