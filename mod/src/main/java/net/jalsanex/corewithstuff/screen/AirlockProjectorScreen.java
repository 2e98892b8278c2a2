/*
 * Client GUI for the airlock projector, drawn over its menu. Buttons and a hue slider read the
 * settings synced into the menu, apply one change to them and send the complete configuration to
 * the server as an AirlockConfigPacket. The server's new values come back through the menu, and
 * the labels are read from it again on every frame. A FILTERS toggle rebuilds the widget set,
 * swapping the size and offset steppers for the three entity-filter toggles. The background, slot
 * frames and energy bar are plain filled rectangles with no texture.
 */
package net.jalsanex.corewithstuff.screen;

import java.awt.Color;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.jalsanex.corewithstuff.network.AirlockConfigPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

public class AirlockProjectorScreen extends AbstractContainerScreen<AirlockProjectorMenu> {

    /**
     * When true, the filter toggles replace the width, length and offset steppers; changing it
     * only takes effect after m_232761_ rebuilds the widgets.
     */
    private boolean showDropdown = false;
    /**
     * This colour goes into every packet, so a size or toggle click also re-sends whatever colour
     * the screen currently holds.
     */
    private int currentColor;

    public AirlockProjectorScreen(AirlockProjectorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // Colour is captured when the screen opens and refreshed from the menu on every tick.
        this.currentColor = menu.getColor();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Widgets are created here instead of in init's usual body, so the FILTERS toggle can call
        // the same builder again.
        this.m_232761_();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Picks up a colour the server has accepted; between a slider release and the server's
        // sync, this can put the older value back.
        this.currentColor = this.f_97732_.getColor();
    }

    protected void m_232761_() {
        // Clears the existing widgets first, so each rebuild replaces the old set instead of
        // stacking duplicates.
        this.m_169413_();
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // The slider sits to the left of the panel. A new slider is made on each rebuild and
        // starts at the hue of currentColor.
        this.m_142416_(new VerticalColorSlider(x - 14, y + 15, 12, 60, currentColor, newColor -> {
            this.currentColor = newColor;
            // The slider stores the picked colour before calling updateState with all deltas zero
            // and no toggles, so the packet changes only the colour.
            updateState(0, 0, 0, 0, 0, false, false, false, false, false);
        }));

        // Label suppliers are read at draw time, so the text follows the synced state without a
        // rebuild.
        this.m_142416_(new SciFiButton(x + 110, y + 20, 42, 14,
                () -> Component.m_237113_(this.f_97732_.isActive() ? "PWR: ON" : "PWR: OFF"),
                Tooltip.m_257550_(Component.m_237113_("Toggle forcefield projection power")),
                () -> updateState(0, 0, 0, 0, 0, false, true, false, false, false)));

        this.m_142416_(new SciFiButton(x + 110, y + 40, 42, 14,
                () -> Component.m_237113_(this.f_97732_.isHorizontal() ? "HORIZ" : "VERT"),
                Tooltip.m_257550_(Component.m_237113_("Change projection orientation (Horizontal or Vertical)")),
                () -> updateState(0, 0, 0, 0, 0, true, false, false, false, false)));

        this.m_142416_(new SciFiButton(x + 110, y + 60, 42, 14,
                () -> Component.m_237113_(this.showDropdown ? "BACK" : "FILTERS"),
                Tooltip.m_257550_(Component.m_237113_("Configure which entities can pass through the forcefield")),
                () -> {
                    // The toggle is flipped before the rebuild, so the builder chooses the other
                    // widget set. The new FILTERS button then reads BACK.
                    this.showDropdown = !this.showDropdown;
                    this.m_232761_();
                }));

        if (!this.showDropdown) {
            // Each minus and plus pair steps one setting by 1; the labels drawn in m_88315_ sit
            // centred between each pair.
            this.m_142416_(new SciFiButton(x + 8, y + 25, 12, 12,
                    () -> Component.m_237113_("-"), () -> updateState(-1, 0, 0, 0, 0, false, false, false, false, false)));
            this.m_142416_(new SciFiButton(x + 36, y + 25, 12, 12,
                    () -> Component.m_237113_("+"), () -> updateState(1, 0, 0, 0, 0, false, false, false, false, false)));
            this.m_142416_(new SciFiButton(x + 8, y + 42, 12, 12,
                    () -> Component.m_237113_("-"), () -> updateState(0, -1, 0, 0, 0, false, false, false, false, false)));
            this.m_142416_(new SciFiButton(x + 36, y + 42, 12, 12,
                    () -> Component.m_237113_("+"), () -> updateState(0, 1, 0, 0, 0, false, false, false, false, false)));
            this.m_142416_(new SciFiButton(x + 56, y + 25, 12, 12,
                    () -> Component.m_237113_("-"), () -> updateState(0, 0, -1, 0, 0, false, false, false, false, false)));
            this.m_142416_(new SciFiButton(x + 86, y + 25, 12, 12,
                    () -> Component.m_237113_("+"), () -> updateState(0, 0, 1, 0, 0, false, false, false, false, false)));
            this.m_142416_(new SciFiButton(x + 56, y + 42, 12, 12,
                    () -> Component.m_237113_("-"), () -> updateState(0, 0, 0, -1, 0, false, false, false, false, false)));
            this.m_142416_(new SciFiButton(x + 86, y + 42, 12, 12,
                    () -> Component.m_237113_("+"), () -> updateState(0, 0, 0, 1, 0, false, false, false, false, false)));
            this.m_142416_(new SciFiButton(x + 56, y + 59, 12, 12,
                    () -> Component.m_237113_("-"), () -> updateState(0, 0, 0, 0, -1, false, false, false, false, false)));
            this.m_142416_(new SciFiButton(x + 86, y + 59, 12, 12,
                    () -> Component.m_237113_("+"), () -> updateState(0, 0, 0, 0, 1, false, false, false, false, false)));
        } else {
            // In filter mode each button flips a single allow flag and leaves size, offsets and
            // orientation as synced.
            this.m_142416_(new SciFiButton(x + 15, y + 20, 85, 14,
                    () -> Component.m_237113_("Hostile: " + (this.f_97732_.allowHostile() ? "ON" : "OFF")),
                    Tooltip.m_257550_(Component.m_237113_("ON: Monsters (Zombies, Skeletons, etc.) can walk through.")),
                    () -> updateState(0, 0, 0, 0, 0, false, false, true, false, false)));
            this.m_142416_(new SciFiButton(x + 15, y + 40, 85, 14,
                    () -> Component.m_237113_("Passive: " + (this.f_97732_.allowPassive() ? "ON" : "OFF")),
                    Tooltip.m_257550_(Component.m_237113_("ON: Animals (Pigs, Cows, Sheep, etc.) can walk through.")),
                    () -> updateState(0, 0, 0, 0, 0, false, false, false, true, false)));
            this.m_142416_(new SciFiButton(x + 15, y + 60, 85, 14,
                    () -> Component.m_237113_("Players: " + (this.f_97732_.allowPlayers() ? "ON" : "OFF")),
                    Tooltip.m_257550_(Component.m_237113_("ON: All players can walk through the forcefield.")),
                    () -> updateState(0, 0, 0, 0, 0, false, false, false, false, true)));
        }
    }

    // Sends the current settings to the server, applying the given deltas and toggles.
    private void updateState(int dW, int dL, int dX, int dY, int dZ,
                             boolean tHoriz, boolean tAct, boolean tHost, boolean tPass, boolean tPlay) {
        // Each field is the menu's synced value plus its delta, or its negation when toggled; no
        // range is checked here. For example, width 5 with dW=-1 sends 4, and the server's reply
        // decides what is shown.
        PacketHandler.INSTANCE.sendToServer(new AirlockConfigPacket(
                f_97732_.blockEntity.m_58899_(),
                f_97732_.getWidth() + dW,
                f_97732_.getLength() + dL,
                tHoriz ? !f_97732_.isHorizontal() : f_97732_.isHorizontal(),
                tAct ? !f_97732_.isActive() : f_97732_.isActive(),
                f_97732_.getOffsetX() + dX,
                f_97732_.getOffsetY() + dY,
                f_97732_.getOffsetZ() + dZ,
                tHost ? !f_97732_.allowHostile() : f_97732_.allowHostile(),
                tPass ? !f_97732_.allowPassive() : f_97732_.allowPassive(),
                tPlay ? !f_97732_.allowPlayers() : f_97732_.allowPlayers(),
                currentColor
        ));
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Centres the 176×166 panel on screen; m_88315_ uses the same formula, so the labels and
        // buttons line up.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xEE111111);
        // The outline is drawn one pixel outside the fill on each side, which gives the +2 on
        // width and height.
        graphics.m_280637_(x - 1, y - 1, f_97726_ + 2, f_97727_ + 2, 0xFF00FFFF);

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Frames start one pixel up and left of the menu's slot positions (8, 84), so the
                // 16-pixel item sits inside the 18-pixel frame.
                int slotX = x + 7 + col * 18;
                int slotY = y + 83 + row * 18;
                graphics.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0xFF333333);
                graphics.m_280509_(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF181818);
            }
        }
        for (int i = 0; i < 9; ++i) {
            int slotX = x + 7 + i * 18;
            int slotY = y + 141;
            graphics.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0xFF333333);
            graphics.m_280509_(slotX + 1, slotY + 1, slotX + 17, slotY + 17, 0xFF181818);
        }

        int barX = x + 158;
        int barY = y + 15;
        graphics.m_280509_(barX, barY, barX + 10, barY + 60, 0xFF1A1A1A);
        graphics.m_280637_(barX - 1, barY - 1, 12, 62, 0xFF005555);

        // The bar fills upward in proportion to energy over maximum. For example, 2500 of 10000
        // gives 0.25 × 60 = 15 pixels, from barY+45 to barY+60.
        int energyLevel = (int) ((float) f_97732_.getEnergy() / f_97732_.getMaxEnergy() * 60);
        // The bar's colour shows whether projection is on or off, not how much energy is stored.
        int pwrColor = f_97732_.isActive() ? 0xFF00FFFF : 0xFF555555;
        graphics.m_280509_(barX + 1, barY + 60 - energyLevel, barX + 9, barY + 60, pwrColor);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // The background is drawn first and tooltips after the widgets. The value labels are drawn
        // last so they sit above everything else.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, delta);
        this.m_280072_(graphics, mouseX, mouseY);

        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        if (!showDropdown) {
            // In text centred at x+28, between the buttons spanning x+8..20 and x+36..48; the
            // offset labels at x+77 sit the same way between x+56..68 and x+86..98.
            graphics.m_280137_(f_96547_, "W:" + f_97732_.getWidth(), x + 28, y + 27, 0xFFFFFF);
            graphics.m_280137_(f_96547_, "L:" + f_97732_.getLength(), x + 28, y + 44, 0xFFFFFF);
            graphics.m_280137_(f_96547_, "X:" + f_97732_.getOffsetX(), x + 77, y + 27, 0xFFFFFF);
            graphics.m_280137_(f_96547_, "Y:" + f_97732_.getOffsetY(), x + 77, y + 44, 0xFFFFFF);
            graphics.m_280137_(f_96547_, "Z:" + f_97732_.getOffsetZ(), x + 77, y + 61, 0xFFFFFF);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Overriding this draws only the title, at panel-relative coordinates, so the default
        // inventory label is not shown.
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Airlock Projector"), 8, 4, 0x00FFFF, false);
    }

    /**
     * A flat button whose label is pulled from a supplier on every render, so it shows the latest
     * synced value.
     */
    private static class SciFiButton extends AbstractButton {

        private final Runnable onPress;
        private final Supplier<Component> textSupplier;

        public SciFiButton(int x, int y, int width, int height,
                           Supplier<Component> textSupplier,
                           Tooltip tooltip,
                           Runnable onPress) {
            // The stored message is empty; the visible label comes from textSupplier instead.
            super(x, y, width, height, Component.m_237119_());
            this.textSupplier = textSupplier;
            this.onPress = onPress;
            if (tooltip != null) {
                this.m_257544_(tooltip);
            }
        }

        public SciFiButton(int x, int y, int width, int height, Supplier<Component> textSupplier, Runnable onPress) {
            this(x, y, width, height, textSupplier, null, onPress);
        }

        @Override
        public void m_5691_() {
            onPress.run();
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The colours switch while the mouse is over the button or it has focus.
            int borderColor = this.m_198029_() ? 0xFF00FFFF : 0xFF005555;
            int bgColor = this.m_198029_() ? 0xFF1A3333 : 0xFF111111;

            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bgColor);
            graphics.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, borderColor);

            int textColor = this.f_93623_ ? 0xFFFFFF : 0xFF555555;
            // The text is centred on the button, and the 8-pixel glyph height gives the vertical
            // offset; a 14-pixel button starts its text 3 pixels down.
            graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.textSupplier.get(),
                    this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
        }

        @Override
        protected void m_168797_(NarrationElementOutput narrationElementOutput) {
            // Narration uses the default button text, which is built from the empty message.
            this.m_168802_(narrationElementOutput);
        }
    }

    /**
     * A hue-only picker, with saturation and brightness fixed at 1. Clicking or dragging moves the
     * hue, and the colour is reported only when the mouse is released.
     */
    private static class VerticalColorSlider extends AbstractButton {

        private float hue;
        private final Consumer<Integer> onColorChange;

        public VerticalColorSlider(int x, int y, int width, int height, int initialColor, Consumer<Integer> onColorChange) {
            super(x, y, width, height, Component.m_237119_());
            this.onColorChange = onColorChange;

            // Only the hue is kept from the starting colour, so a pale or dark colour comes back
            // fully saturated and bright after a change.
            float[] hsb = Color.RGBtoHSB((initialColor >> 16) & 0xFF, (initialColor >> 8) & 0xFF, initialColor & 0xFF, null);
            this.hue = hsb[0];

            this.m_257544_(Tooltip.m_257550_(Component.m_237113_("Drag to change forcefield color")));
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.m_280637_(this.m_252754_() - 1, this.m_252907_() - 1, this.f_93618_ + 2, this.f_93619_ + 2, 0xFF00FFFF);
            // Hue gradient from top (1.0) to bottom (0.0)
            for (int offset = 0; offset < this.f_93619_; ++offset) {
                // Each one-pixel row maps to a hue from 1.0 at the top down toward 0.0; both ends
                // are red.
                float segmentHue = 1.0f - ((float) offset / (float) this.f_93619_);
                int color = Color.HSBtoRGB(segmentHue, 1.0f, 1.0f);
                graphics.m_280509_(this.m_252754_(), this.m_252907_() + offset, this.m_252754_() + this.f_93618_, this.m_252907_() + offset + 1, color | 0xFF000000);
            }
            // The handle follows the same mapping. For example, a height of 60 and hue 0.25 place
            // it 45 pixels down.
            int handleY = this.m_252907_() + (int) ((1.0f - this.hue) * (this.f_93619_));
            // The clamp keeps the handle within the slider's top and bottom edge.
            handleY = Math.max(this.m_252907_(), Math.min(this.m_252907_() + this.f_93619_, handleY));
            graphics.m_280509_(this.m_252754_() - 2, handleY - 2, this.m_252754_() + this.f_93618_ + 2, handleY + 2, 0xFFFFFFFF);
            graphics.m_280637_(this.m_252754_() - 2, handleY - 2, this.f_93618_ + 4, 4, 0xFF000000);
        }

        @Override
        public void m_5691_() {}

        @Override
        public void m_5716_(double mouseX, double mouseY) {
            this.updateHue(mouseY);
        }

        @Override
        public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
            // The check allows only the widget's valid click button to drag the hue.
            if (this.m_7972_(button)) {
                this.updateHue(mouseY);
                return true;
            }
            return false;
        }

        private void updateHue(double mouseY) {
            // The inverse of the drawing mapping. For example, a mouse 15 pixels below the top of
            // a 60-pixel slider gives 1 − 0.25 = 0.75, and the result is clamped to 0..1 when the
            // pointer leaves the bar.
            float rawHue = 1.0f - ((float) (mouseY - this.m_252907_()) / (float) this.f_93619_);
            this.hue = Math.max(0.0f, Math.min(1.0f, rawHue));
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            // The mask strips the alpha byte that HSBtoRGB sets, so only the 24-bit RGB value is
            // passed on.
            int finalColor = Color.HSBtoRGB(this.hue, 1.0f, 1.0f) & 0xFFFFFF;
            // Firing only on release sends one packet per drag, not one for every mouse move.
            this.onColorChange.accept(finalColor);
            super.m_7691_(mouseX, mouseY);
        }

        @Override
        protected void m_168797_(NarrationElementOutput narrationElementOutput) {}
    }
}
