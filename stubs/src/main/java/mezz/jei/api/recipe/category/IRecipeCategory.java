// Stand-in for JEI's IRecipeCategory: only the members corewithstuff calls.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
}
