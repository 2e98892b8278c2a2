// Stand-in for Minecraft's ShapelessRecipeBuilder: only the members corewithstuff calls.
package net.minecraft.data.recipes;

public class ShapelessRecipeBuilder {
}
