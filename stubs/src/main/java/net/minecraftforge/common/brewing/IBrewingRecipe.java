// Stand-in for Forge's IBrewingRecipe: only the members corewithstuff calls.
package net.minecraftforge.common.brewing;

public interface IBrewingRecipe {
}
