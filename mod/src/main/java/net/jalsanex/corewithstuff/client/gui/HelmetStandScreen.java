/*
 * Client screen for posing one helmet stand entity. A 100 px square trackpad sets head yaw and
 * pitch, a slider sets a height offset between -1 and 1, and buttons toggle the base and head or
 * reset the pose. The screen copies its state from the entity once, in the constructor. Every
 * change goes through sendUpdate, which writes the values onto the local entity and sends them to
 * the server. Because the entity is updated locally, the preview drawn at left follows each edit
 * at once.
 */
package net.jalsanex.corewithstuff.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Rotations;
import net.minecraft.network.chat.Component;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.UpdateHelmetStandPacket;

public class HelmetStandScreen extends Screen {
    private final HelmetStandEntity entity;
    private float currentYaw;
    private float currentPitch;
    private float currentYOffset;
    private boolean showBase;
    private boolean showHead;

    private int padX, padY;
    private final int padSize = 100;

    public HelmetStandScreen(HelmetStandEntity entity) {
        super(Component.m_237113_("Helmet Stand Setup"));
        this.entity = entity;
        this.currentYaw = entity.getHeadPose().m_123157_();
        this.currentPitch = entity.getHeadPose().m_123156_();
        this.currentYOffset = entity.getYOffset();
        this.showBase = entity.isShowBase();
        this.showHead = entity.isShowHead();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // The pad is placed right of center, opposite the black preview box that spans from
        // centerX - 100 to centerX - 10.
        this.padX = centerX + 20;
        this.padY = centerY - 50;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Toggle Baseplate"), b -> {
            showBase = !showBase;
            sendUpdate();
        }).m_252987_(centerX - 100, centerY + 65, 90, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Toggle Head"), b -> {
            showHead = !showHead;
            sendUpdate();
        }).m_252987_(centerX - 100, centerY + 85, 90, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset All"), b -> {
            // Reset zeros yaw, pitch and height but keeps both toggles. The widgets are then
            // recreated so the height slider starts again at fraction (0 + 1) / 2 = 0.5.
            currentYaw = 0; currentPitch = 0; currentYOffset = 0;
            sendUpdate();
            this.m_169413_();
            this.m_7856_();
        }).m_252987_(centerX + 20, centerY + 85, 100, 20).m_253136_());

        // Slider range 0..1 maps to a height offset of -1..1
        this.m_142416_(new AbstractSliderButton(centerX + 20, centerY + 60, 100, 20, Component.m_237113_("Height"), (currentYOffset + 1.0) / 2.0) {
            @Override protected void m_5695_() { this.m_93666_(Component.m_237113_(String.format("Height: %.2f", currentYOffset))); }
            // A fraction of 0.75 gives 0.75 * 2 - 1 = 0.5.
            @Override protected void m_5697_() { currentYOffset = (float) (this.f_93577_ * 2.0 - 1.0); sendUpdate(); }
        });
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any mouse button inside the pad is taken by the pad. A drag that leaves the pad stops
        // changing the pose and falls through to the widgets.
        if (updateTrackpad(mouseX, mouseY)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (updateTrackpad(mouseX, mouseY)) return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    // Horizontal pad position sets yaw (-180..180), vertical sets pitch (-90..90)
    private boolean updateTrackpad(double mouseX, double mouseY) {
        if (mouseX >= padX && mouseX <= padX + padSize && mouseY >= padY && mouseY <= padY + padSize) {
            // The bounds are inclusive on both ends. Pointer 25 px into the pad gives 0.25 * 360 -
            // 180 = -90 yaw; 75 px down gives 0.75 * 180 - 90 = 45 pitch.
            this.currentYaw = (float) (((mouseX - padX) / padSize) * 360.0 - 180.0);
            this.currentPitch = (float) (((mouseY - padY) / padSize) * 180.0 - 90.0);
            sendUpdate();
            return true;
        }
        return false;
    }

    private void sendUpdate() {
        // Pitch goes first, then yaw, with the third angle fixed at 0.
        entity.setHeadPose(new Rotations(currentPitch, currentYaw, 0));
        entity.setYOffset(currentYOffset);
        entity.setShowBase(this.showBase);
        entity.setShowHead(this.showHead);
        // A packet goes out on every change, including each drag event inside the pad.
        ModMessages.sendToServer(new UpdateHelmetStandPacket(entity.m_19879_(), currentPitch, currentYaw, currentYOffset, showBase, showHead));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        graphics.m_280509_(centerX - 100, centerY - 60, centerX - 10, centerY + 60, 0xFF000000);
        // The entity is drawn at scale 30, anchored at the horizontal middle of the black box, 20
        // px above its bottom.
        InventoryScreen.m_274545_(graphics, centerX - 55, centerY + 40, 30, (float)(centerX - 55) - mouseX, (float)(centerY + 40) - mouseY, entity);

        graphics.m_280509_(padX, padY, padX + padSize, padY + padSize, 0xFF333333);
        // The outline sits one pixel outside the pad on every side.
        graphics.m_280637_(padX - 1, padY - 1, padSize + 2, padSize + 2, 0xFFFFFFFF);
        // The two center lines mark zero yaw and zero pitch.
        graphics.m_280509_(padX + padSize/2, padY, padX + padSize/2 + 1, padY + padSize, 0xFF555555);
        graphics.m_280509_(padX, padY + padSize/2, padX + padSize, padY + padSize/2 + 1, 0xFF555555);

        // This reverses the trackpad mapping. The dot is then shifted 2 px to center the 4 px
        // square and clamped inside the pad: yaw 180 maps to padX + 100, shifts to 98, and clamps
        // to 96.
        int dotX = padX + (int)((currentYaw + 180.0f) / 360.0f * padSize);
        int dotY = padY + (int)((currentPitch + 90.0f) / 180.0f * padSize);
        dotX = Math.max(padX, Math.min(padX + padSize - 4, dotX - 2));
        dotY = Math.max(padY, Math.min(padY + padSize - 4, dotY - 2));

        graphics.m_280509_(dotX, dotY, dotX + 4, dotY + 4, 0xFF00FF00);

        graphics.m_280488_(this.f_96547_, "Look Direction", padX, padY - 12, 0xFFFFFF);
    }
}
