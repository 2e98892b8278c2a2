/*
 * Registers the mod's two machine recipe categories with JEI, fills them with recipes read from
 * the client's recipe manager, and marks areas on the two machine screens that open those
 * categories when clicked. Each category class owns the RecipeType constant used here for its
 * recipes and its click areas, so all three stay linked through that one type. registerRecipes
 * reaches the recipe manager through the Minecraft client's f_91073_ field, so that field must be
 * non-null when JEI calls it.
 */
package net.jalsanex.corewithstuff.compat;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.jalsanex.corewithstuff.client.gui.FabricatorScreen;
import net.jalsanex.corewithstuff.recipe.AlloySmelterRecipe;
import net.jalsanex.corewithstuff.recipe.FabricatorRecipe;
import net.jalsanex.corewithstuff.screen.AlloySmelterScreen;

@JeiPlugin
public class JEIcorewithstuffPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("corewithstuff", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Both categories build their drawables from the GUI helper in their constructors, so one
        // instance of each is made here and reused by JEI for every recipe it shows.
        registration.addRecipeCategories(
                new AlloySmeltingCategory(registration.getJeiHelpers().getGuiHelper()),
                new FabricatorCategory(registration.getJeiHelpers().getGuiHelper())
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {

        // If f_91073_ is null at this point, the chained call throws a NullPointerException and no
        // recipes are registered.
        RecipeManager recipeManager = Minecraft.m_91087_().f_91073_.m_7465_();

        List<AlloySmelterRecipe> smeltingRecipes = recipeManager
                .m_44013_(AlloySmelterRecipe.Type.INSTANCE);

        // Recipes must go under the same RecipeType the category returns from getRecipeType, or
        // JEI has no category to show them in.
        registration.addRecipes(AlloySmeltingCategory.ALLOY_SMELTING_TYPE, smeltingRecipes);

        List<FabricatorRecipe> fabricatorRecipes = recipeManager
                .m_44013_(FabricatorRecipe.Type.INSTANCE);

        registration.addRecipes(FabricatorCategory.FABRICATOR_TYPE, fabricatorRecipes);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The two alloy smelter areas do not overlap: a tall 16x30 strip covering x 80 to 96 and y
        // 28 to 58, and a wide 30x16 strip covering x 98 to 128 and y 34 to 50, both opening the
        // same category.
        registration.addRecipeClickArea(
                AlloySmelterScreen.class,
                80,     // X
                28,     // Y
                16,     // width
                30,     // height
                AlloySmeltingCategory.ALLOY_SMELTING_TYPE
        );
        registration.addRecipeClickArea(
                AlloySmelterScreen.class,
                98,
                34,
                30,
                16,
                AlloySmeltingCategory.ALLOY_SMELTING_TYPE
        );
        // A single 45x10 strip at 120,15 on the fabricator screen opens the fabricator category.
        registration.addRecipeClickArea(
                FabricatorScreen.class,
                120,
                15,
                45,
                10,
                FabricatorCategory.FABRICATOR_TYPE
        );
    }
}
