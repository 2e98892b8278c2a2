// Stand-in for Minecraft's WorldGenLevel: only the members corewithstuff calls.
package net.minecraft.world.level;

/** The level a feature is placed in while a chunk generates. */
public interface WorldGenLevel extends LevelAccessor {
}
