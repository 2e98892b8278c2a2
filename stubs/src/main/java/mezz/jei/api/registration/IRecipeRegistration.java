// Stand-in for JEI's IRecipeRegistration: only the members corewithstuff calls.
package mezz.jei.api.registration;

public interface IRecipeRegistration {
    <T> void addRecipes(mezz.jei.api.recipe.RecipeType<T> recipeType, java.util.List<T> recipes);

    mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory getVanillaRecipeFactory();
}
