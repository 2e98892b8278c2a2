// Stand-in for Minecraft's AbstractSkullBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class AbstractSkullBlock {
}
