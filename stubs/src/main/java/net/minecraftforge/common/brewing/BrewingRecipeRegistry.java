// Stand-in for Forge's BrewingRecipeRegistry: only the members corewithstuff calls.
package net.minecraftforge.common.brewing;

public class BrewingRecipeRegistry {
}
