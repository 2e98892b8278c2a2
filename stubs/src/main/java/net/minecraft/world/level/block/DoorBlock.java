// Stand-in for Minecraft's DoorBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class DoorBlock {
}
