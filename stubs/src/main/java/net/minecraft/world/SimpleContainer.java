// Stand-in for Minecraft's SimpleContainer: only the members corewithstuff calls.
package net.minecraft.world;

public class SimpleContainer implements Container {
    private final net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items;

    public SimpleContainer(int size) {
        this.items = net.minecraft.core.NonNullList.m_122780_(size, net.minecraft.world.item.ItemStack.f_41583_);
    }

    public SimpleContainer(net.minecraft.world.item.ItemStack... stacks) {
        this.items = net.minecraft.core.NonNullList.m_122780_(stacks.length, net.minecraft.world.item.ItemStack.f_41583_);
        for (int i = 0; i < stacks.length; i++) items.set(i, stacks[i]);
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public net.minecraft.world.item.ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : net.minecraft.world.item.ItemStack.f_41583_;
    }

    /** Takes the stack out of the slot. */
    public net.minecraft.world.item.ItemStack m_8016_(int slot) {
        net.minecraft.world.item.ItemStack stack = m_8020_(slot);
        if (!stack.m_41619_()) items.set(slot, net.minecraft.world.item.ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, net.minecraft.world.item.ItemStack stack) {
        // Keeps any count, unlike Minecraft, which cuts a stack above the container's limit down
        // to that limit.
        items.set(slot, stack);
        m_6596_();
    }
}
