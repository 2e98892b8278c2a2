/*
 * Registers this mod's recipes and screens with the JEI plugin API. registerCategories creates the
 * alloy-smelting and fabricator categories. registerRecipes fills those categories from
 * recipeManager and converts the mod's JSON brewing recipes into JEI brewing entries.
 * registerGuiHandlers marks clickable regions on the two machine screens that open the matching
 * category. Each category's RecipeType constant links its recipes and its click areas, so the same
 * constant is used in both places.
 */
package net.jalsanex.corewithstuff.compat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.vanilla.IJeiBrewingRecipe;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.client.gui.FabricatorScreen;
import net.jalsanex.corewithstuff.recipe.AlloySmelterRecipe;
import net.jalsanex.corewithstuff.recipe.FabricatorRecipe;
import net.jalsanex.corewithstuff.recipe.JsonBrewingRecipe;
import net.jalsanex.corewithstuff.recipe.ModRecipes;
import net.jalsanex.corewithstuff.screen.AlloySmelterScreen;

@JeiPlugin
public class JEIcorewithstuffPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        // Gives the plugin the id corewithstuff:jei_plugin.
        return new ResourceLocation("corewithstuff", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Both categories are built from the same GuiHelper taken from the registration's JEI
        // helpers.
        registration.addRecipeCategories(
                new AlloySmeltingCategory(registration.getJeiHelpers().getGuiHelper()),
                new FabricatorCategory(registration.getJeiHelpers().getGuiHelper())
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        var recipeManager = Minecraft.m_91087_().f_91073_.m_7465_();
        
        var smeltingRecipes = recipeManager.m_44013_(AlloySmelterRecipe.Type.INSTANCE);
        // The recipe lists are added under the category constants, so a category and its recipes
        // must use the same RecipeType or the entries show up nowhere.
        registration.addRecipes(AlloySmeltingCategory.ALLOY_SMELTING_TYPE, smeltingRecipes);

        var fabricatorRecipes = recipeManager.m_44013_(FabricatorRecipe.Type.INSTANCE);
        registration.addRecipes(FabricatorCategory.FABRICATOR_TYPE, fabricatorRecipes);

        var vanillaRecipes = registration.getVanillaRecipeFactory();
        
        List<IJeiBrewingRecipe> jeiBrewingRecipes = new ArrayList<>();
        // Each JsonBrewingRecipe is turned into the vanilla brewing format, so it appears in JEI's
        // built-in brewing category instead of a custom one.
        for (JsonBrewingRecipe recipe : recipeManager.m_44013_(ModRecipes.BREWING_TYPE.get())) {
            List<ItemStack> ingredients = Arrays.asList(recipe.getIngredient().m_43908_());
            List<ItemStack> inputs = Arrays.asList(recipe.getInput().m_43908_());
            ItemStack output = recipe.getOutputItem();

            // A recipe whose ingredient or input resolves to no stacks is skipped, so no brewing
            // entry with an empty slot is registered.
            if (!ingredients.isEmpty() && !inputs.isEmpty()) {
                jeiBrewingRecipes.add(vanillaRecipes.createBrewingRecipe(ingredients, inputs, output));
            }
        }

        registration.addRecipes(RecipeTypes.BREWING, jeiBrewingRecipes);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Each area is x, y, width, height relative to the screen's GUI origin: 80..96 by 28..58
        // is a tall strip and 98..128 by 34..50 a wide one, and both open alloy smelting.
        registration.addRecipeClickArea(AlloySmelterScreen.class, 80, 28, 16, 30, AlloySmeltingCategory.ALLOY_SMELTING_TYPE);
        registration.addRecipeClickArea(AlloySmelterScreen.class, 98, 34, 30, 16, AlloySmeltingCategory.ALLOY_SMELTING_TYPE);
        
        // A 45 by 10 strip at 120..165, 15..25 on the fabricator screen opens the fabricator
        // category.
        registration.addRecipeClickArea(FabricatorScreen.class, 120, 15, 45, 10, FabricatorCategory.FABRICATOR_TYPE);
    }
}
