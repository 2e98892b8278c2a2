// Stand-in for JEI's IJeiBrewingRecipe: only the members corewithstuff calls.
package mezz.jei.api.recipe.vanilla;

public class IJeiBrewingRecipe {
}
