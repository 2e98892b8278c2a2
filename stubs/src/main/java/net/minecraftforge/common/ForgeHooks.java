// Stand-in for Forge's ForgeHooks: only the members corewithstuff calls.
package net.minecraftforge.common;

public class ForgeHooks {
    /** The item's own burn time; the stand-in has no vanilla furnace fuel list, so other items do not burn. */
    public static int getBurnTime(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        if (stack.m_41619_()) return 0;
        return Math.max(0, stack.m_41720_().getBurnTime(stack, recipeType));
    }
}
