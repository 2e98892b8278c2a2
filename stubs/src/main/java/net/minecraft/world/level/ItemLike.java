// Stand-in for Minecraft's ItemLike: only the members corewithstuff calls.
package net.minecraft.world.level;

public class ItemLike {
}
