// Stand-in for Minecraft's Level: only the members corewithstuff calls.
package net.minecraft.world.level;

public class Level {
}
