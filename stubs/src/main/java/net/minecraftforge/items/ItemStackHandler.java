// Stand-in for Forge's ItemStackHandler: only the members corewithstuff calls.
package net.minecraftforge.items;

public class ItemStackHandler implements IItemHandlerModifiable {
    protected net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> stacks;

    public ItemStackHandler() {
        this(1);
    }

    public ItemStackHandler(int size) {
        stacks = net.minecraft.core.NonNullList.m_122780_(size, net.minecraft.world.item.ItemStack.f_41583_);
    }

    public ItemStackHandler(net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> stacks) {
        this.stacks = stacks;
    }

    public void setSize(int size) {
        stacks = net.minecraft.core.NonNullList.m_122780_(size, net.minecraft.world.item.ItemStack.f_41583_);
    }

    @Override
    public void setStackInSlot(int slot, net.minecraft.world.item.ItemStack stack) {
        validateSlotIndex(slot);
        this.stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public net.minecraft.world.item.ItemStack getStackInSlot(int slot) {
        validateSlotIndex(slot);
        return this.stacks.get(slot);
    }

    @Override
    public net.minecraft.world.item.ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) return net.minecraft.world.item.ItemStack.f_41583_;
        validateSlotIndex(slot);
        net.minecraft.world.item.ItemStack existing = this.stacks.get(slot);
        if (existing.m_41619_()) return net.minecraft.world.item.ItemStack.f_41583_;
        int toExtract = Math.min(amount, existing.m_41741_());
        if (existing.m_41613_() <= toExtract) {
            if (!simulate) {
                this.stacks.set(slot, net.minecraft.world.item.ItemStack.f_41583_);
                onContentsChanged(slot);
                return existing;
            }
            return existing.m_41777_();
        }
        net.minecraft.world.item.ItemStack taken = existing.m_41777_();
        taken.m_41764_(toExtract);
        if (!simulate) {
            // This stub shrinks the stored stack in place, so anyone holding that stack object
            // sees the lower count; Forge's ItemStackHandler puts a new, smaller copy into the
            // slot instead.
            existing.m_41774_(toExtract);
            onContentsChanged(slot);
        }
        return taken;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack) {
        return true;
    }

    /** {Items: [{Slot, id, Count, tag}], Size}, the stacks that are not empty. */
    public net.minecraft.nbt.CompoundTag serializeNBT() {
        net.minecraft.nbt.ListTag items = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).m_41619_()) continue;
            net.minecraft.nbt.CompoundTag item = new net.minecraft.nbt.CompoundTag();
            item.m_128405_("Slot", i);
            stacks.get(i).m_41739_(item);
            items.add(item);
        }
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.m_128365_("Items", items);
        tag.m_128405_("Size", stacks.size());
        return tag;
    }

    public void deserializeNBT(net.minecraft.nbt.CompoundTag tag) {
        setSize(tag.m_128441_("Size") ? tag.m_128451_("Size") : stacks.size());
        net.minecraft.nbt.ListTag items = tag.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            net.minecraft.nbt.CompoundTag item = items.m_128728_(i);
            int slot = item.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, net.minecraft.world.item.ItemStack.m_41712_(item));
        }
        onLoad();
    }

    protected void validateSlotIndex(int slot) {
        if (slot < 0 || slot >= stacks.size()) throw new RuntimeException("Slot " + slot + " not in valid range - [0," + stacks.size() + ")");
    }

    protected void onLoad() {
    }

    protected void onContentsChanged(int slot) {
    }
}
