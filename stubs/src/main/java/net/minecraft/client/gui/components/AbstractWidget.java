// Stand-in for Minecraft's AbstractWidget: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    protected int f_93618_;
    protected int f_93619_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private int x;
    private int y;
    private boolean focused;
    protected boolean f_93622_;
    private Component message;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public Component m_6035_() { return message; }
    public boolean m_198029_() { return f_93622_ || focused; }

    /** Draws nothing itself: only tracks hover and hands over to renderWidget when visible. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = m_5953_(mouseX, mouseY);
        // Unlike the game's widget, render shows no tooltip set with m_257544_ after drawing.
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    public void m_5716_(double mouseX, double mouseY) { }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // No click sound is played here, whereas the game's widget plays its down sound before
        // onClick.
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    /** A release of the left button: onRelease. */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!m_7972_(button)) return false;
        m_7691_(mouseX, mouseY);
        return true;
    }

    /** A drag with a button it takes goes to onDrag, as the game's mouseDragged does. */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!m_7972_(button)) return false;
        m_7212_(mouseX, mouseY, dragX, dragY);
        return true;
    }

    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) { }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }

    public void m_93666_(Component message) { this.message = message; }

    private Tooltip tooltip;

    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }
    public void m_93674_(int width) { this.f_93618_ = width; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public boolean m_274382_() { return f_93622_; }

    public void m_7691_(double mouseX, double mouseY) { }

    protected void m_168797_(net.minecraft.client.gui.narration.NarrationElementOutput output) { }

    protected void m_168802_(net.minecraft.client.gui.narration.NarrationElementOutput output) { }

    protected boolean m_7972_(int button) { return button == 0; }
}
