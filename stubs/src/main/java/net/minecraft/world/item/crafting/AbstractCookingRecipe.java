// Stand-in for Minecraft's AbstractCookingRecipe: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public class AbstractCookingRecipe {
}
