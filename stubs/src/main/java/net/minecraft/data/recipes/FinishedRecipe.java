// Stand-in for Minecraft's FinishedRecipe: only the members corewithstuff calls.
package net.minecraft.data.recipes;

/** A recipe a builder saved. */
public interface FinishedRecipe {
}
