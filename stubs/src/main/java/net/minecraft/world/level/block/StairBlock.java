// Stand-in for Minecraft's StairBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class StairBlock {
}
