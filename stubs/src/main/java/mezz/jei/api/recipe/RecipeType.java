// Stand-in for JEI's RecipeType: only the members corewithstuff calls.
package mezz.jei.api.recipe;

public final class RecipeType<T> {
    private final net.minecraft.resources.ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(net.minecraft.resources.ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        // There is no equals here, so two types with the same uid differ, unlike JEI, where they
        // are equal.
        this.recipeClass = recipeClass;
    }
}
