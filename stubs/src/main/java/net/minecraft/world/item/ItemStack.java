// Stand-in for Minecraft's ItemStack: only the members corewithstuff calls.
package net.minecraft.world.item;

public class ItemStack {
}
