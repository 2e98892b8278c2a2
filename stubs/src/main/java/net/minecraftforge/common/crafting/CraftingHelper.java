// Stand-in for Forge's CraftingHelper: only the members corewithstuff calls.
package net.minecraftforge.common.crafting;

public class CraftingHelper {
}
