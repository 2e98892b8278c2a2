// Stand-in for Minecraft's LevelAccessor: only the members corewithstuff calls.
package net.minecraft.world.level;

public class LevelAccessor {
}
