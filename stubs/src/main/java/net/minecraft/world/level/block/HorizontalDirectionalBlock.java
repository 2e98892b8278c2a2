// Stand-in for Minecraft's HorizontalDirectionalBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class HorizontalDirectionalBlock {
}
