// Stand-in for Minecraft's DyeItem: only the members corewithstuff calls.
package net.minecraft.world.item;

public class DyeItem {
}
