// Stand-in for Minecraft's CompoundContainer: only the members corewithstuff calls.
package net.minecraft.world;

/** Two containers seen as one: the first one's slots, then the second one's. */
public class CompoundContainer implements Container {
    /**
     * m_6596_ stays the empty default here and reaches neither half; Minecraft's passes it on to
     * both.
     */
    private final Container container1;
    private final Container container2;

    public CompoundContainer(Container container1, Container container2) {
        this.container1 = container1;
        this.container2 = container2;
    }

    @Override
    public int m_6643_() {
        return container1.m_6643_() + container2.m_6643_();
    }

    @Override
    public net.minecraft.world.item.ItemStack m_8020_(int slot) {
        return slot >= container1.m_6643_() ? container2.m_8020_(slot - container1.m_6643_()) : container1.m_8020_(slot);
    }

    @Override
    public void m_5785_(net.minecraft.world.entity.player.Player player) {
        container1.m_5785_(player);
        container2.m_5785_(player);
    }

    @Override
    public void m_6836_(int slot, net.minecraft.world.item.ItemStack stack) {
        if (slot >= container1.m_6643_()) container2.m_6836_(slot - container1.m_6643_(), stack);
        else container1.m_6836_(slot, stack);
    }
}
