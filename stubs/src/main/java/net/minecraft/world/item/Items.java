// Stand-in for Minecraft's Items: only the members corewithstuff calls.
package net.minecraft.world.item;

public class Items {
}
