// Stand-in for JEI's IVanillaRecipeFactory: only the members corewithstuff calls.
package mezz.jei.api.recipe.vanilla;

public interface IVanillaRecipeFactory {
    /** A brewing recipe for JEI's brewing category: the stacks as given. */
    default IJeiBrewingRecipe createBrewingRecipe(java.util.List<net.minecraft.world.item.ItemStack> ingredients,
            java.util.List<net.minecraft.world.item.ItemStack> potionInputs, net.minecraft.world.item.ItemStack potionOutput) {
        return new IJeiBrewingRecipe() {
            @Override
            public java.util.List<net.minecraft.world.item.ItemStack> getPotionInputs() { return potionInputs; }

            @Override
            public java.util.List<net.minecraft.world.item.ItemStack> getIngredients() { return ingredients; }

            @Override
            public net.minecraft.world.item.ItemStack getPotionOutput() { return potionOutput; }
        };
    }
}
