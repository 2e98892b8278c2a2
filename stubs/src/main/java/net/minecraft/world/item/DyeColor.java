// Stand-in for Minecraft's DyeColor: only the members corewithstuff calls.
package net.minecraft.world.item;

public class DyeColor {
}
