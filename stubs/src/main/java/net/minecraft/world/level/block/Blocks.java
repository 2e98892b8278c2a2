// Stand-in for Minecraft's Blocks: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class Blocks {
}
