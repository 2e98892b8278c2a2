// Stand-in for Minecraft's BrewingStandBlockEntity: only the members corewithstuff calls.
package net.minecraft.world.level.block.entity;

public class BrewingStandBlockEntity {
}
