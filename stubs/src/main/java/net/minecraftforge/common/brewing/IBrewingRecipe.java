// Stand-in for Forge's IBrewingRecipe: only the members corewithstuff calls.
package net.minecraftforge.common.brewing;

public interface IBrewingRecipe {
    boolean isInput(net.minecraft.world.item.ItemStack input);

    boolean isIngredient(net.minecraft.world.item.ItemStack ingredient);

    net.minecraft.world.item.ItemStack getOutput(net.minecraft.world.item.ItemStack input, net.minecraft.world.item.ItemStack ingredient);
}
