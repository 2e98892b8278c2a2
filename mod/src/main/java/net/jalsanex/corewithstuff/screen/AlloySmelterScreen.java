/*
 * Client screen for the alloy smelter. It draws the panel texture, then overlays the progress
 * arrow, fuel flame, energy bar and mode icon, each sized from values the AlloySmelterMenu decodes
 * from its synced data. A left click on the mode icon sends a ToggleModePacket carrying the
 * smelter's position to the server. Hovering the energy bar shows a stored / maximum FE tooltip.
 */
package net.jalsanex.corewithstuff.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.ToggleModePacket;

public class AlloySmelterScreen extends AbstractContainerScreen<AlloySmelterMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("corewithstuff", "textures/gui/alloy_smelter_gui.png");

    public AlloySmelterScreen(AlloySmelterMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Assigned after super.m_7856_() so these 10000 values are the ones left in place.
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
    }

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        // Clicking the mode icon asks the server to toggle the mode
        if (pButton == 0 && this.m_6774_(6, 35, 18, 18, pMouseX, pMouseY)) {
            // The 18×18 area at (6, 35) covers both icon variants that renderModeIcon draws. The
            // icon itself only changes when isEnergyMode reads a new data value, so the click has
            // no local visual effect.
            ModMessages.sendToServer(new ToggleModePacket(this.f_97732_.getBlockPos()));
            // Returning true keeps the click from reaching super.m_6375_.
            return true;
        }
        return super.m_6375_(pMouseX, pMouseY, pButton);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        // x and y center the f_97726_ × f_97727_ panel inside f_96543_ × f_96544_, and every
        // overlay below is placed relative to them.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, f_97726_, f_97727_);

        renderProgressArrow(guiGraphics, x, y);
        renderFuelFlame(guiGraphics, x, y);
        renderEnergyBar(guiGraphics, x, y);
        renderModeIcon(guiGraphics, x, y);
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        int renderX = x + 32;
        int renderY = y + 13;
        int barWidth = 14;
        int barHeight = 41;
        int textureU = 176;
        int textureV = 27;
        int energy = this.f_97732_.getEnergyStored();
        int maxEnergy = this.f_97732_.getMaxEnergyStored();
        // Uses the same long-based scaling as the menu, but to the 41-pixel bar height; energy
        // 5000 of 10000 gives 20.
        int scaledHeight = maxEnergy != 0 && energy != 0 ? (int) ((long)energy * barHeight / maxEnergy) : 0;
        // The bar fills upward: in that example both the screen y and the texture v shift down by
        // 41 − 20 = 21, so only the bottom 20 rows of the fill texture show.
        guiGraphics.m_280218_(TEXTURE, renderX, renderY + barHeight - scaledHeight, textureU, textureV + barHeight - scaledHeight, barWidth, scaledHeight);
    }

    private void renderModeIcon(GuiGraphics guiGraphics, int x, int y) {
        // Energy mode draws a 6×11 icon from v 85, and the other mode draws a 10×13 icon from v
        // 70, both taken at u 176.
        if (this.f_97732_.isEnergyMode()) {
            int iconX = x + 13;
            int iconY = y + 40;
            int iconU = 176;
            int iconV = 85;
            int iconWidth = 6;
            int iconHeight = 11;
            guiGraphics.m_280218_(TEXTURE, iconX, iconY, iconU, iconV, iconWidth, iconHeight);
        } else {
            int iconX = x + 11;
            int iconY = y + 39;
            int iconU = 176;
            int iconV = 70;
            int iconWidth = 10;
            int iconHeight = 13;
            guiGraphics.m_280218_(TEXTURE, iconX, iconY, iconU, iconV, iconWidth, iconHeight);
        }
    }

    private void renderFuelFlame(GuiGraphics guiGraphics, int x, int y) {
        if (this.f_97732_.isBurning()) {
            int k = this.f_97732_.getScaledFuelProgress();
            // The flame also grows upward: with k = 5 it starts at y + 69 and samples texture v
            // 35, which keeps its bottom edge at y + 74.
            guiGraphics.m_280218_(TEXTURE, x + 34, y + 61 + 13 - k, 190, 40 - k, 10, k);
        }
    }

    private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y) {
        if (this.f_97732_.isCrafting()) {
            // The arrow grows left to right with width getScaledProgress (0–39) and a fixed height
            // of 26.
            guiGraphics.m_280218_(TEXTURE, x + 86, y + 30, 176, 0, f_97732_.getScaledProgress(), 26);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        m_280072_(guiGraphics, mouseX, mouseY);
        // This hover area uses the same offsets and size as renderEnergyBar, so the tooltip region
        // matches the bar exactly.
        if (this.m_6774_(32, 13, 14, 41, mouseX, mouseY)) {
            Component energyText = Component.m_237113_(this.f_97732_.getEnergyStored() + " / " + this.f_97732_.getMaxEnergyStored() + " FE");
            guiGraphics.m_280557_(this.f_96547_, energyText, mouseX, mouseY);
        }
    }
}
