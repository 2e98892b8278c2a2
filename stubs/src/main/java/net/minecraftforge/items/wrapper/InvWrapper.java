// Stand-in for Forge's InvWrapper: only the members corewithstuff calls.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

/** An item handler over a vanilla container: slots are the container's, changes mark it changed. */
public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override public int getSlots() { return inv.m_6643_(); }
    @Override public ItemStack getStackInSlot(int slot) { return inv.m_8020_(slot); }
    @Override public int getSlotLimit(int slot) { return inv.m_6893_(); }
    /**
     * Always true in this stub, while Forge's InvWrapper asks the container's canPlaceItem.
     */
    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.m_6836_(slot, stack);
        inv.m_6596_();
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = inv.m_8020_(slot);
        if (amount <= 0 || existing.m_41619_()) return ItemStack.f_41583_;
        int count = Math.min(amount, existing.m_41613_());
        ItemStack taken = existing.m_41777_();
        taken.m_41764_(count);
        if (!simulate) {
            ItemStack left = existing.m_41777_();
            left.m_41764_(existing.m_41613_() - count);
            setStackInSlot(slot, left.m_41613_() <= 0 ? ItemStack.f_41583_ : left);
        }
        return taken;
    }
}
