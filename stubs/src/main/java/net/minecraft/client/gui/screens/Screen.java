// Stand-in for Minecraft's Screen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen implements GuiEventListener {
    protected final Component f_96539_;
    public Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Called by Minecraft.setScreen: takes the window's GUI size and rebuilds the widgets; then ScreenEvent.Init.Post, whose widgets join the screen. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        // No ScreenEvent.Init.Pre is posted before the rebuild, unlike Forge's Screen, where
        // cancelling that event skips it.
        m_169413_();
        m_7856_();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Init.Post(this, this::m_142416_));
    }

    protected void m_7856_() { }

    protected <T extends GuiEventListener> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    protected void m_169413_() {
        children.clear();
        focused = null;
    }

    public List<? extends GuiEventListener> m_6702_() { return children; }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child instanceof AbstractWidget widget) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics graphics) { }

    /** The first child under the mouse that takes the click gets it and the focus. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) dragging = false;
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    /** The left button went down on a child and is not yet released. */
    public boolean m_7282_() { return dragging; }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Any button's drag goes to the focused child even when not dragging, whereas the game
        // forwards only left-button drags while dragging.
        return focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    /** Escape (256) closes the screen; other keys go to the focused child. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen without asking m_7043_, whereas the game's Screen closes only
        // when it allows.
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    public void m_86600_() { }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_7861_() { }

    public boolean m_7043_() { return true; }

    private boolean dragging;

    /** Modifier keys are read from the window; with no window here, none is held. */
    public static boolean m_96637_() {
        // Only the Control keys are read, whereas the game's Screen reads the Super keys instead
        // on macOS.
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return com.mojang.blaze3d.platform.InputConstants.m_84830_(window, 341) || com.mojang.blaze3d.platform.InputConstants.m_84830_(window, 345);
    }

    public static boolean m_96638_() {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return com.mojang.blaze3d.platform.InputConstants.m_84830_(window, 340) || com.mojang.blaze3d.platform.InputConstants.m_84830_(window, 344);
    }

    public static boolean m_96639_() {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return com.mojang.blaze3d.platform.InputConstants.m_84830_(window, 342) || com.mojang.blaze3d.platform.InputConstants.m_84830_(window, 346);
    }

    public GuiEventListener m_7222_() { return focused; }

    public void m_7897_(boolean dragging) { this.dragging = dragging; }

    protected void m_264313_(GuiEventListener listener) { m_7522_(listener); }

    /** The item's tooltip lines: its name. */
    public static java.util.List<Component> m_280152_(Minecraft minecraft, net.minecraft.world.item.ItemStack stack) {
        // Gives only the hover name, whereas the game builds the stack's full tooltip lines for
        // the player.
        return new java.util.ArrayList<>(java.util.List.of(stack.m_41786_()));
    }
}
