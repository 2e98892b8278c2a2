// Stand-in for Minecraft's BrewingStandMenu: only the members corewithstuff calls.
package net.minecraft.world.inventory;

/** The brewing stand's menu: its five slots. */
public class BrewingStandMenu extends AbstractContainerMenu {
    public BrewingStandMenu(int containerId, net.minecraft.world.entity.player.Inventory playerInventory, net.minecraft.world.Container brewingStand) {
        super(null, containerId);
        // No player inventory slots are added here, unlike Minecraft.
        for (int i = 0; i < 5; i++) m_38897_(new Slot(brewingStand, i, 0, 0));
    }

    @Override
    public net.minecraft.world.item.ItemStack m_7648_(net.minecraft.world.entity.player.Player player, int index) { return net.minecraft.world.item.ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(net.minecraft.world.entity.player.Player player) { return true; }
}
