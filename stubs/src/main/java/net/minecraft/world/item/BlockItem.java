// Stand-in for Minecraft's BlockItem: only the members corewithstuff calls.
package net.minecraft.world.item;

public class BlockItem {
}
