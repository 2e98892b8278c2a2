// Stand-in for Minecraft's ShapedRecipeBuilder: only the members corewithstuff calls.
package net.minecraft.data.recipes;

public class ShapedRecipeBuilder {
}
