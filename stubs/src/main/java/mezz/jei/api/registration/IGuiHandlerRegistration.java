// Stand-in for JEI's IGuiHandlerRegistration: only the members corewithstuff calls.
package mezz.jei.api.registration;

public interface IGuiHandlerRegistration {
    <T extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>> void addRecipeClickArea(Class<? extends T> containerScreenClass,
            int xPos, int yPos, int width, int height, mezz.jei.api.recipe.RecipeType<?>... recipeTypes);
}
