// Stand-in for JEI's RecipeTypes: only the members corewithstuff calls.
package mezz.jei.api.constants;

public final class RecipeTypes {
    public static final mezz.jei.api.recipe.RecipeType<mezz.jei.api.recipe.vanilla.IJeiBrewingRecipe> BREWING =
            new mezz.jei.api.recipe.RecipeType<>(new net.minecraft.resources.ResourceLocation("minecraft", "brewing"), mezz.jei.api.recipe.vanilla.IJeiBrewingRecipe.class);
}
