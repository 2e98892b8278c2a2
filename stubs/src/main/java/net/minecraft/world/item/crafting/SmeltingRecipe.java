// Stand-in for Minecraft's SmeltingRecipe: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public abstract class SmeltingRecipe extends AbstractCookingRecipe {
    public SmeltingRecipe(net.minecraft.resources.ResourceLocation id, String group, Ingredient ingredient,
            net.minecraft.world.item.ItemStack result, float experience, int cookingTime) {
        super(RecipeType.f_44108_, id, group, ingredient, result, experience, cookingTime);
    }
}
