// Stand-in for Minecraft's AbstractSliderButton: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A slider holding a value from 0 to 1; a click or a drag sets it from the mouse's place along it. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0D, Math.min(1.0D, (mouseX - (m_252754_() + 4)) / (double) (f_93618_ - 8)));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    @Override
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) { m_5716_(mouseX, mouseY); }
}
