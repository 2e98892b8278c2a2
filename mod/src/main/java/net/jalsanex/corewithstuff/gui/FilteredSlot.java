/*
 * Item-handler slot whose placement rules come from a GuiDefinition.CustomSlot. When limit_items
 * is set and an item list exists, only items whose registry id is in the list may be placed.
 * m_6641_ and m_5866_ return the smaller of max_stack_size and the inherited value.
 */
package net.jalsanex.corewithstuff.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;

public class FilteredSlot extends SlotItemHandler {
    private final GuiDefinition.CustomSlot slotData;

    public FilteredSlot(IItemHandler itemHandler, int index, int xPosition, int yPosition, GuiDefinition.CustomSlot slotData) {
        super(itemHandler, index, xPosition, yPosition);
        this.slotData = slotData;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        // Evaluate the list only if limit_items is true
        if (slotData.limit_items && slotData.items != null) {
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // The match is by registry id alone, so any stack of a listed item passes, whatever
            // its count or tags.
            return slotData.items.contains(itemId);
        }
        return true; // Allow any item to be placed if item limitation isn't enforced
    }

    @Override
    public int m_6641_() {
        // Taking the minimum means max_stack_size can only lower the inherited limit: 16 against
        // 64 gives 16, while 100 against 64 stays 64.
        return Math.min(slotData.max_stack_size, super.m_6641_());
    }

    @Override
    public int m_5866_(ItemStack stack) {
        return Math.min(slotData.max_stack_size, super.m_5866_(stack));
    }
}
