// Stand-in for Minecraft's ChestMenu: only the members corewithstuff calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A chest-style view of a container: rows of nine slots, then the player's inventory. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        m_38869_(container, rows * 9);
        this.container = container;
        this.containerRows = rows;
        for (int r = 0; r < rows; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, 103 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(playerInventory, c, 8 + c * 18, 161));
    }

    /**
     * Shift-click moves nothing here; Minecraft moves the stack between chest and inventory.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) { return true; }

    /** Closed: the container is told (m_5785_). */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
