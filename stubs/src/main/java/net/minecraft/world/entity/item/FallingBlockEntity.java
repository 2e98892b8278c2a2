// Stand-in for Minecraft's FallingBlockEntity: only the members corewithstuff calls.
package net.minecraft.world.entity.item;

public class FallingBlockEntity {
}
