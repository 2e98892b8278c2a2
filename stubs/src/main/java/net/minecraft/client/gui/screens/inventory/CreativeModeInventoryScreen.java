// Stand-in for Minecraft's CreativeModeInventoryScreen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** The creative inventory: the items shown in the picker and the selected tab (nothing drawn). */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.m_150109_(), Component.m_237119_());
        player.f_36096_ = this.f_97732_;
    }

    /**
     * The background draw is empty in this stub, while the game's creative screen draws its
     * background, tabs and scrollbar here.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) { }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> f_98639_ = NonNullList.m_122779_();

        public ItemPickerMenu(Player player) {
            // The stub builds the picker with no menu type and id 0 and adds no slots, while the
            // game's picker menu adds the item grid and hotbar slots.
            super(null, 0);
        }

        @Override
        public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

        @Override
        public boolean m_6875_(Player player) { return true; }
    }
}
