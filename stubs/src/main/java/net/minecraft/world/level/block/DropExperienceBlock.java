// Stand-in for Minecraft's DropExperienceBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class DropExperienceBlock {
}
