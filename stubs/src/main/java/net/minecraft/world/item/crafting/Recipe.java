// Stand-in for Minecraft's Recipe: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
