// Stand-in for Minecraft's SmeltingRecipe: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public class SmeltingRecipe {
}
