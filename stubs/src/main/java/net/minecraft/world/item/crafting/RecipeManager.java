// Stand-in for Minecraft's RecipeManager: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public class RecipeManager {
}
