// Stand-in for Forge's SlotItemHandler: only the members corewithstuff calls.
package net.minecraftforge.items;

public class SlotItemHandler extends net.minecraft.world.inventory.Slot {
    /**
     * Removal is not overridden in this stub, so inherited Slot code acts on this empty container,
     * while Forge's SlotItemHandler extracts from the handler.
     */
    private static final net.minecraft.world.Container EMPTY = new net.minecraft.world.SimpleContainer(0);
    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(EMPTY, index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    @Override
    public boolean m_5857_(net.minecraft.world.item.ItemStack stack) {
        return !stack.m_41619_() && itemHandler.isItemValid(index, stack);
    }

    @Override
    public net.minecraft.world.item.ItemStack m_7993_() {
        return itemHandler.getStackInSlot(index);
    }

    @Override
    public void m_5852_(net.minecraft.world.item.ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(index, stack);
        m_6654_();
    }

    @Override
    public void m_6654_() {
    }

    @Override
    public int m_6641_() {
        return itemHandler.getSlotLimit(index);
    }

    @Override
    public boolean m_8010_(net.minecraft.world.entity.player.Player player) {
        return !itemHandler.extractItem(index, 1, true).m_41619_();
    }

}
