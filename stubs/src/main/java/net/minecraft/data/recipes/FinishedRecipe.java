// Stand-in for Minecraft's FinishedRecipe: only the members corewithstuff calls.
package net.minecraft.data.recipes;

public class FinishedRecipe {
}
