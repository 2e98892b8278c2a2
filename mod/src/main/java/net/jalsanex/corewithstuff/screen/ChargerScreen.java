/*
 * Client screen for the charger. It draws the panel, a horizontal energy bar and a burn indicator
 * from ChargerMenu values, then adds an energy tooltip when the pointer is over the bar area.
 */
package net.jalsanex.corewithstuff.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ChargerScreen extends AbstractContainerScreen<ChargerMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("corewithstuff", "textures/gui/charger_gui.png");

    public ChargerScreen(ChargerMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Assigned after super.m_7856_() so these values are the ones that remain.
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);

        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, f_97726_, f_97727_);

        int scaledEnergy = this.f_97732_.getScaledEnergy();
        // The bar grows left to right from (67, 17) with width getScaledEnergy and height 14, and
        // nothing is drawn when that width is zero.
        if (scaledEnergy > 0) {
            guiGraphics.m_280218_(TEXTURE, x + 67, y + 17, 176, 27, scaledEnergy, 14);
        }

        if (this.f_97732_.getBurnTime() > 0) {
            int burnTime = this.f_97732_.getScaledBurnTime();
            // The burn indicator fills upward within six rows: a height of 4 is drawn at y + 41
            // from texture v 48, so its bottom edge stays at y + 45.
            guiGraphics.m_280218_(TEXTURE, x + 82, y + 39 + (6 - burnTime), 176, 46 + (6 - burnTime), 11, burnTime);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);
        renderCustomTooltips(guiGraphics, mouseX, mouseY);
    }
    private void renderCustomTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The hover area starts at the bar's left edge and is 42 wide; the tooltip shows the
        // unscaled getEnergy and getMaxEnergy values.
        if (this.m_6774_(67, 17, 42, 14, mouseX, mouseY)) {
            Component energyText = Component.m_237113_(this.f_97732_.getEnergy() + " / " + this.f_97732_.getMaxEnergy() + " FE");
            guiGraphics.m_280557_(this.f_96547_, energyText, mouseX, mouseY);
        }
    }
}
