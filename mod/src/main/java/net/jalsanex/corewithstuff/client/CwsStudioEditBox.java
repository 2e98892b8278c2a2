/*
 * Draws a text input with its own filled, bordered frame whose colors depend on focus and mouse
 * hover, then lets the parent EditBox draw only the text inside a narrower area. During each
 * render it moves itself 4 px right, shifts to the computed text row, shrinks its width, passes
 * false to m_94182_, calls super, and then restores position, width and the flag. The restore sits
 * in a finally block so the box's bounds come back even if the parent's drawing throws.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class CwsStudioEditBox extends EditBox {
    private final Font studioFont;
    /**
     * Extra vertical shift added to the centered text row at render time; starts at zero and may
     * be negative.
     */
    private int textYOffset;

    public CwsStudioEditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(font, x, y, width, height, narration);
        this.studioFont = font;
        this.m_94182_(true);
        this.m_94202_(CwsStudioTheme.TEXT);
        this.m_94205_(CwsStudioTheme.TEXT_FAINT);
    }

    /**
     * Returns this so the call can be chained straight after construction.
     */
    public CwsStudioEditBox setTextYOffset(int textYOffset) {
        this.textYOffset = textYOffset;
        return this;
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_();
        int y = this.m_252907_();
        int width = this.m_5711_();
        int height = this.m_93694_();
        boolean focused = this.m_93696_();
        // Half-open test: a pointer exactly on the right or bottom edge does not count as
        // hovering.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;

        // Focus wins over hover for both the fill and the border color.
        int face = focused ? CwsStudioTheme.PANEL_HOVER : hovered ? CwsStudioTheme.PANEL_ALT : CwsStudioTheme.BG_ELEVATED;
        int border = focused ? CwsStudioTheme.ACCENT : hovered ? CwsStudioTheme.BORDER_STRONG : CwsStudioTheme.BORDER;

        // The fill is inset one pixel so the outline drawn next surrounds it.
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, face);
        graphics.m_280637_(x, y, Math.max(1, width), Math.max(1, height), border);
        if (focused) {
            graphics.m_280509_(x + 1, y + height - 2, x + width - 1, y + height - 1, CwsStudioTheme.ACCENT);
        }

        // Leaves 4 px of padding on each side; the floor of 8 keeps some text room on tiny boxes,
        // e.g. width 10 gives 8 rather than 2.
        int innerWidth = Math.max(8, width - 8);
        // For height 20 and a 9 px line, centeredTextY returns (20 - 9) / 2 + 1 = 6, so text sits
        // at y + 6 + textYOffset.
        int textY = y + CwsStudioTheme.centeredTextY(this.studioFont, 0, height) + this.textYOffset;
        // Temporarily shrink the vanilla box so it draws only the text inside the custom frame
        this.m_94182_(false);
        this.m_252865_(x + 4);
        this.m_253211_(textY);
        this.m_93674_(innerWidth);
        // Everything changed above is put back here so any code reading the box's position or
        // width after render sees its real bounds.
        try {
            super.m_87963_(graphics, mouseX, mouseY, partialTick);
        } finally {
            this.m_252865_(x);
            this.m_253211_(y);
            this.m_93674_(width);
            this.m_94182_(true);
        }
    }
}
