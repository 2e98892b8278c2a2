// Stand-in for JEI's RecipeType: only the members corewithstuff calls.
package mezz.jei.api.recipe;

public class RecipeType<T> {
}
