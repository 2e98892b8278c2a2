// Stand-in for JEI's IModPlugin: only the members corewithstuff calls.
package mezz.jei.api;

public interface IModPlugin {
    net.minecraft.resources.ResourceLocation getPluginUid();

    default void registerCategories(mezz.jei.api.registration.IRecipeCategoryRegistration registration) {
    }

    default void registerRecipes(mezz.jei.api.registration.IRecipeRegistration registration) {
    }

    default void registerGuiHandlers(mezz.jei.api.registration.IGuiHandlerRegistration registration) {
    }
}
