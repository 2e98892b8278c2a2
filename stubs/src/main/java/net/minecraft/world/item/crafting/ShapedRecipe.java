// Stand-in for Minecraft's ShapedRecipe: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public class ShapedRecipe {
}
