// Stand-in for Minecraft's RecipeSerializer: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {
}
