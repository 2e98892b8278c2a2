// Stand-in for Minecraft's LevelReader: only the members corewithstuff calls.
package net.minecraft.world.level;

public class LevelReader {
}
