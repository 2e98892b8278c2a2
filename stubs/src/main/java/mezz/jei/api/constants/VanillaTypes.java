// Stand-in for JEI's VanillaTypes: only the members corewithstuff calls.
package mezz.jei.api.constants;

public final class VanillaTypes {
    public static final mezz.jei.api.ingredients.IIngredientTypeWithSubtypes<net.minecraft.world.item.Item, net.minecraft.world.item.ItemStack> ITEM_STACK =
            () -> net.minecraft.world.item.ItemStack.class;
}
