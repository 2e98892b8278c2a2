// Stand-in for JEI's IRecipeCategory: only the members corewithstuff calls.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
    mezz.jei.api.recipe.RecipeType<T> getRecipeType();

    net.minecraft.network.chat.Component getTitle();

    mezz.jei.api.gui.drawable.IDrawable getBackground();

    mezz.jei.api.gui.drawable.IDrawable getIcon();

    void setRecipe(mezz.jei.api.gui.builder.IRecipeLayoutBuilder builder, T recipe, mezz.jei.api.recipe.IFocusGroup focuses);

    default void draw(T recipe, mezz.jei.api.gui.ingredient.IRecipeSlotsView recipeSlotsView, net.minecraft.client.gui.GuiGraphics guiGraphics, double mouseX, double mouseY) {
    }

    default java.util.List<net.minecraft.network.chat.Component> getTooltipStrings(T recipe, mezz.jei.api.gui.ingredient.IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) {
        return java.util.List.of();
    }
}
