// Stand-in for Minecraft's SkullBlockEntity: only the members corewithstuff calls.
package net.minecraft.world.level.block.entity;

public class SkullBlockEntity {
}
