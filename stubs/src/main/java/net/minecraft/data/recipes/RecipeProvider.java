// Stand-in for Minecraft's RecipeProvider: only the members corewithstuff calls.
package net.minecraft.data.recipes;

public class RecipeProvider {
}
