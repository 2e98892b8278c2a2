// Stand-in for JEI's IRecipeSlotBuilder: only the members corewithstuff calls.
package mezz.jei.api.gui.builder;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addIngredients(net.minecraft.world.item.crafting.Ingredient ingredient);

    IRecipeSlotBuilder addItemStack(net.minecraft.world.item.ItemStack itemStack);

    IRecipeSlotBuilder addItemStacks(java.util.List<net.minecraft.world.item.ItemStack> itemStacks);
}
