// Stand-in for Minecraft's RecipeCategory: only the members corewithstuff calls.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    BUILDING_BLOCKS
}
