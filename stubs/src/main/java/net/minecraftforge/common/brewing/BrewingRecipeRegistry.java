// Stand-in for Forge's BrewingRecipeRegistry: only the members corewithstuff calls.
package net.minecraftforge.common.brewing;

public class BrewingRecipeRegistry {
    /**
     * Starts empty, unlike Forge's, which already holds the vanilla brewing recipe.
     */
    private static final java.util.List<IBrewingRecipe> recipes = new java.util.ArrayList<>();

    public static boolean addRecipe(IBrewingRecipe recipe) { return recipes.add(recipe); }

    public static java.util.List<IBrewingRecipe> getRecipes() { return java.util.Collections.unmodifiableList(recipes); }
}
