// Stand-in for JEI's RecipeIngredientRole: only the members corewithstuff calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
