// Stand-in for Minecraft's AbstractContainerScreen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens.inventory;

public abstract class AbstractContainerScreen<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends net.minecraft.client.gui.screens.Screen {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_ = 8;
    protected int f_97729_ = 6;
    protected int f_97730_ = 8;
    protected int f_97731_;
    protected final T f_97732_;
    protected final net.minecraft.network.chat.Component f_169604_;
    protected int f_97735_;
    protected int f_97736_;
    protected net.minecraft.world.inventory.Slot f_97734_;

    public AbstractContainerScreen(T menu, net.minecraft.world.entity.player.Inventory playerInventory, net.minecraft.network.chat.Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = net.minecraft.network.chat.Component.m_237115_("container.inventory");
        this.f_97731_ = this.f_97727_ - 94;
    }

    public T m_6262_() { return f_97732_; }

    /** Centres the panel in the screen. */
    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    /** Background, widgets, then the labels; nothing is drawn here. The slot under the mouse becomes the hovered slot. */
    @Override
    public void m_88315_(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        f_97734_ = null;
        for (net.minecraft.world.inventory.Slot slot : f_97732_.f_38839_) {
            // An inactive slot can become the hovered slot here; Minecraft skips slots whose
            // isActive is false.
            if (m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY)) f_97734_ = slot;
        }
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280003_(graphics, mouseX, mouseY);
    }

    protected abstract void m_7286_(net.minecraft.client.gui.GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY) { }

    protected void m_280072_(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY) { }

    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        double px = mouseX - f_97735_;
        double py = mouseY - f_97736_;
        return px >= x - 1 && px < x + width + 1 && py >= y - 1 && py < y + height + 1;
    }

    public net.minecraft.world.inventory.Slot getSlotUnderMouse() { return f_97734_; }

    public int getGuiLeft() { return f_97735_; }

    public int getGuiTop() { return f_97736_; }

    /** Closing the screen (Escape, or the screen itself) closes the player's menu, as the game's container close does. */
    @Override
    public void m_7379_() {
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }

    /** Ticks while the screen is open (after the screen's own tick). */
    protected void m_181908_() { }

    @Override
    public void m_86600_() {
        super.m_86600_();
        m_181908_();
    }
}
