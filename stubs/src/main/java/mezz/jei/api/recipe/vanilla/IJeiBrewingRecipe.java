// Stand-in for JEI's IJeiBrewingRecipe: only the members corewithstuff calls.
package mezz.jei.api.recipe.vanilla;

public interface IJeiBrewingRecipe {
    java.util.List<net.minecraft.world.item.ItemStack> getPotionInputs();

    java.util.List<net.minecraft.world.item.ItemStack> getIngredients();

    net.minecraft.world.item.ItemStack getPotionOutput();
}
