/*
 * Client screen for SolarGeneratorMenu that draws its whole background from flat filled rectangles
 * rather than a texture. It draws an outlined panel, a 3x9 inventory grid plus a hotbar row, and a
 * vertical 60-pixel energy bar. Stored energy, capacity and generation rate are read from the menu
 * on every frame. They drive the bar's fill and color, a hover tooltip and the status labels.
 */
package net.jalsanex.corewithstuff.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SolarGeneratorScreen extends AbstractContainerScreen<SolarGeneratorMenu> {

    /**
     * Sets the panel size to 176 by 166 before any layout uses it; the background and tooltip code
     * center the panel from these two values.
     */
    public SolarGeneratorScreen(SolarGeneratorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Centers the panel; e.g. with f_96543_ at 400 and f_97726_ at 176, x = (400 - 176) / 2 =
        // 112.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        g.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xEE111111);
        g.m_280637_(x - 1, y - 1, f_97726_ + 2, f_97727_ + 2, 0xFF00FFFF);

        // Player inventory slot backgrounds
        for (int row = 0; row < 3; ++row) {
            // Slots are 18 pixels apart starting at x+7, y+83; each is an 18-pixel outer square
            // with a 16-pixel inner square inset by 1.
            for (int col = 0; col < 9; ++col) {
                int sx = x + 7 + col * 18;
                int sy = y + 83 + row * 18;
                g.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF333333);
                g.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF181818);
            }
        }
        // Hotbar slot backgrounds
        for (int col = 0; col < 9; ++col) {
            int sx = x + 7 + col * 18;
            // The hotbar row sits at y+141, 4 pixels below the last inventory row, which ends at
            // 83 + 3 * 18 = 137.
            int sy = y + 141;
            g.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF333333);
            g.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF181818);
        }

        int barX = x + 152;
        int barY = y + 15;
        g.m_280509_(barX, barY, barX + 16, barY + 60, 0xFF1A1A1A);
        g.m_280637_(barX - 1, barY - 1, 18, 62, 0xFF000000 | 0x005555);

        int barHeight = 0;
        // Checking for zero capacity avoids dividing by zero; when capacity is zero, the bar stays
        // empty.
        if (this.f_97732_.getMaxEnergy() > 0) {
            // Scales stored energy to the 60-pixel bar and truncates, e.g. 2500 of 10000 gives
            // 0.25 * 60 = 15 pixels.
            barHeight = (int) (((float) this.f_97732_.getEnergy() / (float) this.f_97732_.getMaxEnergy()) * 60);
        }

        // Picks one fill color while the generation rate is positive and another otherwise.
        int energyColor = this.f_97732_.getGenerationRate() > 0 ? 0xFF00FF00 : 0xFF00FFFF;
        // The fill grows upward from the bottom of the bar: with a height of 15 it spans barY + 45
        // to barY + 60.
        g.m_280509_(barX + 1, barY + (60 - barHeight), barX + 15, barY + 60, energyColor);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);

        // The tooltip check comes after super.m_88315_ and m_280072_, so the tooltip is drawn over
        // what they draw.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        // These offsets must match the ones in m_7286_, or the hover area will not line up with
        // the drawn bar.
        int barX = x + 152;
        int barY = y + 15;
        // The bounds are inclusive, so the hover area is 17 by 61 pixels, one pixel larger than
        // the bar background in each direction.
        if (mouseX >= barX && mouseX <= barX + 16 && mouseY >= barY && mouseY <= barY + 60) {
            g.m_280557_(this.f_96547_, Component.m_237113_(this.f_97732_.getEnergy() + " / " + this.f_97732_.getMaxEnergy() + " FE"), mouseX, mouseY);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, Component.m_237113_("Solar Generator"), 8, 4, 0x00FFFF, false);

        int rate = this.f_97732_.getGenerationRate();
        int storedEnergy = this.f_97732_.getEnergy();
        this.f_97732_.getMaxEnergy();

        // A generation rate of zero or below counts as offline.
        String status = rate > 0 ? "STATUS: GENERATING" : "STATUS: OFFLINE";
        int statusColor = rate > 0 ? 0xFF00FF00 : 0xFFFF5555;

        g.m_280056_(this.f_96547_, status, 12, 24, statusColor, false);
        g.m_280056_(this.f_96547_, "OUTPUT: " + rate + " FE/t", 12, 40, 0xFFBBBBBB, false);
        // Stored energy is abbreviated through formatEnergy here, while the tooltip shows the
        // exact count.
        g.m_280056_(this.f_96547_, "STORED: " + formatEnergy(storedEnergy) + " FE", 12, 56, 0xFFBBBBBB, false);
    }

    /**
     * Values of 1000 and up are shown in thousands with one decimal, e.g. 12345 becomes "12.3k"
     * while 999 stays "999"; String.format uses the default locale, so the decimal mark can vary.
     */
    private String formatEnergy(int energy) {
        if (energy >= 1000) return String.format("%.1fk", energy / 1000.0);
        return String.valueOf(energy);
    }

}
