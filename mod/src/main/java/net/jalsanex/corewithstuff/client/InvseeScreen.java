/*
 * A container screen for an InvseeMenu that paints its own panel instead of a full background
 * image. The panel is a flat grey rectangle with light top and left edges and dark bottom and
 * right edges. It then has an 18x18 frame, cut from the vanilla inventory texture, under every
 * slot of the menu. The constructor fixes the panel size and the position of the second label, and
 * the background and label drawing read both.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.jalsanex.corewithstuff.menu.InvseeMenu;

public class InvseeScreen extends AbstractContainerScreen<InvseeMenu> {

    /**
     * The source region at (7, 83), 18x18, is the only part of this texture used, as a slot frame.
     */
    private static final ResourceLocation INVENTORY_TEX = new ResourceLocation("minecraft", "textures/gui/container/inventory.png");

    public InvseeScreen(InvseeMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);

        // The panel is 214 by 190, and the background centres itself with these values.
        this.f_97726_ = 214;
        this.f_97727_ = 190;

        // The second label is drawn at (44, 96) relative to the panel.
        this.f_97730_ = 44;
        this.f_97731_ = 96;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Anything m_280273_ paints lies beneath the superclass output, and anything m_280072_
        // paints lies above it.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // The panel is centred on screen. For example, a width of 427 gives x = (427 - 214) / 2 =
        // 106.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFFC6C6C6);
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + 1, 0xFFFFFFFF);
        guiGraphics.m_280509_(x, y, x + 1, y + this.f_97727_, 0xFFFFFFFF);
        guiGraphics.m_280509_(x + this.f_97726_ - 1, y, x + this.f_97726_, y + this.f_97727_, 0xFF555555);
        guiGraphics.m_280509_(x, y + this.f_97727_ - 1, x + this.f_97726_, y + this.f_97727_, 0xFF555555);

        for (Slot slot : this.f_97732_.f_38839_) {
            // Slot positions are relative to the panel, so the 18-pixel frame is offset by one
            // pixel to leave a one-pixel border around the slot's area.
            guiGraphics.m_280218_(INVENTORY_TEX, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, 7, 83, 18, 18);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 4210752, false);
        guiGraphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 4210752, false);
    }
}
