// Stand-in for Minecraft's Slot: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class Slot {
    private final int slot;
    public final net.minecraft.world.Container f_40218_;
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(net.minecraft.world.Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public net.minecraft.world.item.ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    public void m_5852_(net.minecraft.world.item.ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() {
        f_40218_.m_6596_();
    }

    public boolean m_5857_(net.minecraft.world.item.ItemStack stack) {
        return true;
    }

    public boolean m_8010_(net.minecraft.world.entity.player.Player player) {
        return true;
    }

    public int m_6641_() {
        return f_40218_.m_6893_();
    }

    public int m_5866_(net.minecraft.world.item.ItemStack stack) {
        return Math.min(m_6641_(), stack.m_41741_());
    }

    public void m_142406_(net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack stack) {
        m_6654_();
    }

}
