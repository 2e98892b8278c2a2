/*
 * Answers brewing questions against the mod's brewing recipes, taken from whichever recipe manager
 * getRecipeManager finds: the running server's first, otherwise the client's on a client dist.
 * getMatchingRecipe reads a whole slot list (slots 0 to 2 as inputs, 3 as ingredient, 4 as fuel),
 * while the other public methods test one stack against every recipe and return on the first hit.
 * Each method returns null, false or -1 when no manager is available, so callers get "no recipe"
 * rather than an exception.
 */
package net.jalsanex.corewithstuff.recipe;

import net.minecraftforge.api.distmarker.Dist;

public class BrewingUtil {

    /**
     * Needs at least five stacks in inv, or inv.get throws. Returns the first recipe, in the order
     * m_44013_ yields them, whose ingredient accepts slot 3, whose fuel accepts slot 4 and which
     * accepts at least one of slots 0 to 2. With one valid bottle in slot 1 and slots 0 and 2
     * empty, it still matches.
     */
    public static JsonBrewingRecipe getMatchingRecipe(net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> inv) {
        net.minecraft.world.item.crafting.RecipeManager manager = getRecipeManager();
        if (manager == null) return null;

        net.minecraft.world.item.ItemStack ingredient = inv.get(3);
        net.minecraft.world.item.ItemStack fuel = inv.get(4);

        for (JsonBrewingRecipe recipe : manager.m_44013_(
                net.jalsanex.corewithstuff.recipe.ModRecipes.BREWING_TYPE.get())) {
            if (!recipe.getIngredient().test(ingredient)) continue;
            if (!recipe.getFuel().test(fuel)) continue;
            for (int i = 0; i < 3; i++) {
                if (recipe.isValidInput(inv.get(i))) return recipe;
            }
        }
        return null;
    }

    public static boolean isValidInput(net.minecraft.world.item.ItemStack input) {
        net.minecraft.world.item.crafting.RecipeManager manager = getRecipeManager();
        if (manager == null) return false;
        for (JsonBrewingRecipe recipe : manager.m_44013_(
                net.jalsanex.corewithstuff.recipe.ModRecipes.BREWING_TYPE.get())) {
            if (recipe.isValidInput(input)) return true;
        }
        return false;
    }

    public static boolean isValidIngredient(net.minecraft.world.item.ItemStack ingredient) {
        net.minecraft.world.item.crafting.RecipeManager manager = getRecipeManager();
        if (manager == null) return false;
        for (JsonBrewingRecipe recipe : manager.m_44013_(
                net.jalsanex.corewithstuff.recipe.ModRecipes.BREWING_TYPE.get())) {
            if (recipe.getIngredient().test(ingredient)) return true;
        }
        return false;
    }

    /**
     * True if any brewing recipe accepts the non-empty stack as fuel, whatever its colour.
     */
    public static boolean isCustomFuel(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.crafting.RecipeManager manager = getRecipeManager();
        if (manager == null || stack.m_41619_()) return false;
        for (JsonBrewingRecipe recipe : manager.m_44013_(
                net.jalsanex.corewithstuff.recipe.ModRecipes.BREWING_TYPE.get())) {
            if (recipe.getFuel().test(stack)) return true;
        }
        return false;
    }

    /**
     * Takes the colour from the first recipe whose fuel accepts the stack. The -1 fallback equals
     * what a recipe with the default colour #FFFFFF stores, since getRGB yields 0xFFFFFFFF.
     */
    public static int getFuelColor(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.crafting.RecipeManager manager = getRecipeManager();
        if (manager == null || stack.m_41619_()) return -1;
        for (JsonBrewingRecipe recipe : manager.m_44013_(
                net.jalsanex.corewithstuff.recipe.ModRecipes.BREWING_TYPE.get())) {
            if (recipe.getFuel().test(stack)) return recipe.getColor();
        }
        return -1;
    }

    /**
     * Checks the running server first, so whenever a server is running its manager is used even on
     * a client; a non-client dist with no server running yet gets null.
     */
    private static net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer() != null) {
            return net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer().m_129894_();
        }
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist.isClient()) {
            return ClientHelper.getClientRecipeManager();
        }
        return null;
    }

    // Client-only access kept in its own class so it is loaded only on the client
    private static class ClientHelper {
        @net.minecraftforge.api.distmarker.OnlyIn(Dist.CLIENT)
        public static net.minecraft.world.item.crafting.RecipeManager getClientRecipeManager() {
            // A null f_91073_ yields null, which the public methods turn into no match.
            if (net.minecraft.client.Minecraft.m_91087_().f_91073_ != null) {
                return net.minecraft.client.Minecraft.m_91087_().f_91073_.m_7465_();
            }
            return null;
        }
    }
}
