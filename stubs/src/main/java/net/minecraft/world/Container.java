// Stand-in for Minecraft's Container: only the members corewithstuff calls.
package net.minecraft.world;

public interface Container {
    int m_6643_();

    net.minecraft.world.item.ItemStack m_8020_(int slot);

    void m_6836_(int slot, net.minecraft.world.item.ItemStack stack);

    default int m_6893_() {
        return 64;
    }

    default void m_6596_() {
    }

    /** The player closed a menu on this container. */
    default void m_5785_(net.minecraft.world.entity.player.Player player) {
    }

    default int m_18947_(net.minecraft.world.item.Item item) {
        int count = 0;
        for (int i = 0; i < m_6643_(); i++) {
            net.minecraft.world.item.ItemStack stack = m_8020_(i);
            if (stack.m_41720_() == item) count += stack.m_41613_();
        }
        return count;
    }
}
