// Stand-in for Minecraft's RecipeType: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
}
