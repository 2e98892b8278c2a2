/*
 * Client screen for a hologram block that draws the menu's slots, an armor-stand preview dressed
 * from six menu slots, a toggle button and a rotation slider. The toggle and the slider start from
 * the block entity's stored values. They write changes straight into that local block entity and
 * report them to the server with ToggleAnimPacket and UpdateRotationPacket, keyed by the block's
 * position. The slider callbacks and the preview share currentRot, so moving the slider turns the
 * preview on the next frame.
 */
package net.jalsanex.corewithstuff.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.ToggleAnimPacket;
import net.jalsanex.corewithstuff.network.UpdateRotationPacket;
import net.jalsanex.corewithstuff.screen.HologramMenu;

import org.joml.Quaternionf;

public class HologramScreen extends AbstractContainerScreen<HologramMenu> {

    /**
     * The stand is created lazily in m_7286_ once f_96541_ and its f_91073_ are non-null, and
     * reused after that. Its equipment is refreshed from the menu on every frame.
     */
    private ArmorStand previewStand;
    private boolean isAnimPlaying;
    /**
     * Rotation in degrees from 0 to 360, kept in step with the slider value and used as the
     * preview's Y spin.
     */
    private float currentRot;

    public HologramScreen(HologramMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The background fill in m_7286_ treats these two values as the panel's width and height,
        // 176 by 214 pixels.
        this.f_97726_ = 176;
        this.f_97727_ = 214;
        this.f_97731_ = 120;
        // Without a block entity both fields keep their defaults, false and 0, and the widgets
        // start from those.
        if (menu.getBlockEntity() != null) {
            this.isAnimPlaying = menu.getBlockEntity().playIdleAnimation;
            this.currentRot = menu.getBlockEntity().getHologramRotation();
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The toggle flips isAnimPlaying and relabels itself at once. The block entity update and
        // the packet happen only when the menu has a block entity, so without one the change stays
        // inside this screen.
        this.m_142416_(Button.m_253074_(Component.m_237113_(isAnimPlaying ? "POSE: ON" : "POSE: OFF"), button -> {
            isAnimPlaying = !isAnimPlaying;
            button.m_93666_(Component.m_237113_(isAnimPlaying ? "POSE: ON" : "POSE: OFF"));
            if (this.f_97732_.getBlockEntity() != null) {
                this.f_97732_.getBlockEntity().playIdleAnimation = isAnimPlaying;
                ModMessages.sendToServer(new ToggleAnimPacket(this.f_97732_.getBlockEntity().m_58899_(), isAnimPlaying));
            }
        }).m_252987_(this.f_97735_ + 56, this.f_97736_ + 93, 64, 15).m_253136_());

        // The slider value is a 0 to 1 fraction of a full turn, so a stored rotation of 90 degrees
        // starts it at 0.25.
        this.m_142416_(new AbstractSliderButton(this.f_97735_ + 56, this.f_97736_ + 110, 64, 15, Component.m_237113_("Rot: " + (int)currentRot + "°"), (currentRot / 360.0)) {

            @Override
            public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                int borderColor = 0xFF8B8B8B;
                guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, borderColor);
                guiGraphics.m_280509_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + this.f_93619_ - 1, 0xFF373737);

                int handleW = 8;
                // The handle travels across the inner width minus its own 8 pixels. On this
                // 64-pixel slider a value of 0 puts it 1 pixel in, 0.5 puts it at 1 + 27 = 28, and
                // 1 puts it at 55, flush with the right border.
                int handleX = this.m_252754_() + 1 + (int)(this.f_93577_ * (this.f_93618_ - 2 - handleW));
                guiGraphics.m_280509_(handleX, this.m_252907_() + 1, handleX + handleW, this.m_252907_() + this.f_93619_ - 1, this.m_198029_() ? 0xFFFFFFFF : 0xFFC6C6C6);

                guiGraphics.m_280653_(HologramScreen.this.f_96547_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, 0xFFFFFF);
            }

            @Override
            protected void m_5695_() {
                // A value of 0.5 reads "Rot: 180°"; the int cast drops any fraction.
                this.m_93666_(Component.m_237113_("Rot: " + (int)(this.f_93577_ * 360.0) + "°"));
            }

            @Override
            protected void m_5697_() {
                // Each value change updates only the local copy. The server hears of it once, when
                // m_7691_ sends UpdateRotationPacket after the superclass handler has run.
                currentRot = (float)(this.f_93577_ * 360.0);
                if (HologramScreen.this.f_97732_.getBlockEntity() != null) {
                    HologramScreen.this.f_97732_.getBlockEntity().setHologramRotation(currentRot);
                }
            }

            @Override
            public void m_7691_(double mouseX, double mouseY) {
                super.m_7691_(mouseX, mouseY);
                if (HologramScreen.this.f_97732_.getBlockEntity() != null) {
                    ModMessages.sendToServer(new UpdateRotationPacket(HologramScreen.this.f_97732_.getBlockEntity().m_58899_(), currentRot));
                }
            }
        });
    }

    @Override
    public boolean m_7979_(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
        // While the focused child is being dragged with button 0, the drag goes straight to it and
        // is reported as handled, bypassing the superclass handler.
        if (this.m_7222_() != null && this.m_7282_() && pButton == 0) {
            this.m_7222_().m_7979_(pMouseX, pMouseY, pButton, pDragX, pDragY);
            return true;
        }
        return super.m_7979_(pMouseX, pMouseY, pButton, pDragX, pDragY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFFC6C6C6);
        guiGraphics.m_280637_(f_97735_, f_97736_, f_97726_, f_97727_, 0xFF000000);

        // This draws a 3 by 9 grid starting at y 132 and a row of nine at y 190, with cells 18
        // pixels apart.
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                drawSlot(guiGraphics, f_97735_ + 8 + l * 18, f_97736_ + 132 + i * 18);
            }
        }
        for (int i = 0; i < 9; ++i) {
            drawSlot(guiGraphics, f_97735_ + 8 + i * 18, f_97736_ + 190);
        }

        // Side columns: two slots at x 12, then four at x 34 and four at x 126 under the Suit and
        // Player labels.
        drawSlot(guiGraphics, f_97735_ + 12, f_97736_ + 35);
        drawSlot(guiGraphics, f_97735_ + 12, f_97736_ + 53);

        drawSlot(guiGraphics, f_97735_ + 34, f_97736_ + 17);
        drawSlot(guiGraphics, f_97735_ + 34, f_97736_ + 35);
        drawSlot(guiGraphics, f_97735_ + 34, f_97736_ + 53);
        drawSlot(guiGraphics, f_97735_ + 34, f_97736_ + 71);

        drawSlot(guiGraphics, f_97735_ + 126, f_97736_ + 17);
        drawSlot(guiGraphics, f_97735_ + 126, f_97736_ + 35);
        drawSlot(guiGraphics, f_97735_ + 126, f_97736_ + 53);
        drawSlot(guiGraphics, f_97735_ + 126, f_97736_ + 71);

        guiGraphics.m_280509_(f_97735_ + 56, f_97736_ + 17, f_97735_ + 120, f_97736_ + 89, 0xFF000000);

        if (previewStand == null && this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            previewStand = new ArmorStand(this.f_96541_.f_91073_, 0, 0, 0);
            previewStand.m_6842_(true);
            previewStand.m_31675_(true);
            previewStand.m_31678_(true);
        }

        // Indices 36 to 41 are read only when the menu holds at least 46 slots. Those six slots
        // map in order to head, chest, legs, feet, main hand and off hand.
        if (previewStand != null && this.f_97732_.f_38839_.size() >= 46) {
            previewStand.m_8061_(EquipmentSlot.HEAD, this.f_97732_.m_38853_(36).m_7993_());
            previewStand.m_8061_(EquipmentSlot.CHEST, this.f_97732_.m_38853_(37).m_7993_());
            previewStand.m_8061_(EquipmentSlot.LEGS, this.f_97732_.m_38853_(38).m_7993_());
            previewStand.m_8061_(EquipmentSlot.FEET, this.f_97732_.m_38853_(39).m_7993_());
            previewStand.m_8061_(EquipmentSlot.MAINHAND, this.f_97732_.m_38853_(40).m_7993_());
            previewStand.m_8061_(EquipmentSlot.OFFHAND, this.f_97732_.m_38853_(41).m_7993_());

            // The half turn about Z is applied first, then the Y spin by currentRot; at 90 degrees
            // that spin is pi/2 radians.
            Quaternionf uprightPose = new Quaternionf()
                    .rotateZ((float)Math.PI)
                    .rotateY((float)Math.toRadians(currentRot));

            InventoryScreen.m_280432_(guiGraphics, this.f_97735_ + 88, this.f_97736_ + 82, 30, uprightPose, null, previewStand);
        }
    }

    /**
     * This draws a grey 18-pixel square from (x-1, y-1) with a dark 16-pixel square at (x, y)
     * inside it; for x 8 the outer square spans 7 to 25.
     */
    private void drawSlot(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
        guiGraphics.m_280509_(x, y, x + 16, y + 16, 0xFF373737);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Labels are drawn in m_88315_ instead.
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // The labels are drawn after the superclass pass so they sit over the widgets, and
        // m_280072_ runs last, over everything else.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // Centered over the suit slot column
        String suitLabel = "Suit";
        int suitWidth = this.f_96547_.m_92895_(suitLabel);
        // Centering uses integer division of the spare width. A 20-pixel label over the 16-pixel
        // column gives (16 - 20) / 2 = -2, so wider text overhangs both sides equally.
        guiGraphics.m_280056_(this.f_96547_, suitLabel, this.f_97735_ + 34 + (16 - suitWidth) / 2, this.f_97736_ + 5, 0x404040, false);

        // Centered over the preview area
        String previewLabel = "Preview";
        int previewWidth = this.f_96547_.m_92895_(previewLabel);
        guiGraphics.m_280056_(this.f_96547_, previewLabel, this.f_97735_ + 56 + (64 - previewWidth) / 2, this.f_97736_ + 5, 0x404040, false);

        // Centered over the player slot column
        String playerLabel = "Player";
        int playerWidth = this.f_96547_.m_92895_(playerLabel);
        guiGraphics.m_280056_(this.f_96547_, playerLabel, this.f_97735_ + 126 + (16 - playerWidth) / 2, this.f_97736_ + 5, 0x404040, false);

        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
