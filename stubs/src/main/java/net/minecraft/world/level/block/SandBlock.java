// Stand-in for Minecraft's SandBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class SandBlock {
}
