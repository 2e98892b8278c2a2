// Stand-in for Minecraft's Block: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class Block {
}
