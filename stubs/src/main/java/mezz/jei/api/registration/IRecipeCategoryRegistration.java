// Stand-in for JEI's IRecipeCategoryRegistration: only the members corewithstuff calls.
package mezz.jei.api.registration;

public interface IRecipeCategoryRegistration {
    void addRecipeCategories(mezz.jei.api.recipe.category.IRecipeCategory<?>... recipeCategories);

    mezz.jei.api.helpers.IJeiHelpers getJeiHelpers();
}
