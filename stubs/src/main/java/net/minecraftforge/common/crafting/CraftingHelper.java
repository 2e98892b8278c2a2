// Stand-in for Forge's CraftingHelper: only the members corewithstuff calls.
package net.minecraftforge.common.crafting;

public class CraftingHelper {
    public static net.minecraft.world.item.ItemStack getItemStack(com.google.gson.JsonObject json, boolean readNBT) {
        net.minecraft.world.item.ItemStack stack = net.minecraft.world.item.crafting.ShapedRecipe.m_151274_(json);
        if (!readNBT) stack.m_41751_(null);
        return stack;
    }

    /**
     * Ignores allowEmpty, which Forge's own method checks; vanilla parsing decides instead.
     */
    public static net.minecraft.world.item.crafting.Ingredient getIngredient(com.google.gson.JsonElement json, boolean allowEmpty) {
        return net.minecraft.world.item.crafting.Ingredient.m_43917_(json);
    }
}
