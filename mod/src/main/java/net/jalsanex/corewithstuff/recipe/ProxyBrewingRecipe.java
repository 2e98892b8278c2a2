/*
 * Plugs all JSON brewing recipes into Forge's brewing hook as one IBrewingRecipe, asking
 * BrewingUtil separately whether a stack is an input or an ingredient; getOutput ignores both
 * stacks and always returns ItemStack.f_41583_.
 */
package net.jalsanex.corewithstuff.recipe;

import net.minecraftforge.common.brewing.IBrewingRecipe;

public class ProxyBrewingRecipe implements IBrewingRecipe {

    @Override
    public boolean isInput(net.minecraft.world.item.ItemStack input) {
        // Input and ingredient are checked against possibly different recipes, so passing both
        // does not mean one recipe accepts the pair.
        return BrewingUtil.isValidInput(input);
    }

    @Override
    public boolean isIngredient(net.minecraft.world.item.ItemStack ingredient) {
        return BrewingUtil.isValidIngredient(ingredient);
    }

    @Override
    public net.minecraft.world.item.ItemStack getOutput(net.minecraft.world.item.ItemStack input,
                                                         net.minecraft.world.item.ItemStack ingredient) {
        return net.minecraft.world.item.ItemStack.f_41583_;
    }
}
