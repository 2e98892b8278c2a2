// Stand-in for Forge's IItemHandler: only the members corewithstuff calls.
package net.minecraftforge.items;

public interface IItemHandler {
    int getSlots();

    net.minecraft.world.item.ItemStack getStackInSlot(int slot);

    net.minecraft.world.item.ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack);
}
