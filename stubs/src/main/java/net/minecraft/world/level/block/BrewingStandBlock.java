// Stand-in for Minecraft's BrewingStandBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class BrewingStandBlock {
}
