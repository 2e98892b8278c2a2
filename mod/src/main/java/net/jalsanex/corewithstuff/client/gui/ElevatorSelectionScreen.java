/*
 * Client screen that lists every elevator block entity in the same x/z column as the opened one,
 * one button per floor. It rebuilds the list in m_7856_ by scanning the whole height of the level.
 * Pressing any floor other than the current one sends a move packet from the current elevator to
 * that floor. The render method draws a backdrop, a title and, when the scan found nothing, an
 * offline notice.
 */
package net.jalsanex.corewithstuff.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;
import net.jalsanex.corewithstuff.network.ElevatorMovePacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

public class ElevatorSelectionScreen extends Screen {

    private final ElevatorBlockEntity currentElevator;
    private final List<ElevatorBlockEntity> availableFloors = new ArrayList<>();

    public ElevatorSelectionScreen(ElevatorBlockEntity blockEntity) {
        super(Component.m_237113_("Select Floor"));
        this.currentElevator = blockEntity;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        Level level = currentElevator.m_58904_();
        BlockPos currentPos = currentElevator.m_58899_();

        // Clearing first keeps repeated calls from adding each floor twice.
        availableFloors.clear();

        // Every elevator in the same column is a selectable floor
        if (level != null) {
            // The scan runs upward, so buttons are listed lowest floor first. The opened elevator
            // matches too, and its button is marked as current.
            for (int y = level.m_141937_(); y < level.m_151558_(); y++) {
                BlockPos scanPos = new BlockPos(currentPos.m_123341_(), y, currentPos.m_123343_());
                BlockEntity be = level.m_7702_(scanPos);

                if (be instanceof ElevatorBlockEntity otherElevator) {
                    availableFloors.add(otherElevator);
                }
            }
        }

        int buttonWidth = 200;
        int buttonHeight = 24;
        int startX = (this.f_96543_ / 2) - (buttonWidth / 2);
        // The stack is centered vertically at 28 px per row: three floors give 3 * 28 / 2 = 42, so
        // startY = height/2 - 42.
        int startY = (this.f_96544_ / 2) - (availableFloors.size() * (buttonHeight + 4) / 2);

        // No buttons are added when the list is empty; render shows the notice instead.
        if (availableFloors.isEmpty()) {
            return;
        }

        int yOffset = 0;

        for (ElevatorBlockEntity floor : availableFloors) {
            // Floors are matched by position, not by object identity.
            boolean isCurrentFloor = floor.m_58899_().equals(currentPos);
            int accentColor = 0xFF00FFCC;
            try {
                String hex = floor.getButtonColor();
                // A null or missing '#' keeps the default color. Only NumberFormatException is
                // caught here.
                if (hex != null && hex.startsWith("#")) {
                    accentColor = 0xFF000000 | Integer.parseInt(hex.substring(1), 16);
                }
            } catch (NumberFormatException ignored) {}

            this.m_142416_(new SleekButton(
                    startX, startY + yOffset, buttonWidth, buttonHeight,
                    Component.m_237113_(floor.getFloorName()),
                    isCurrentFloor,
                    accentColor,
                    button -> {
                        // The current floor's button accepts presses but does nothing.
                        if (!isCurrentFloor) {
                            PacketHandler.INSTANCE.sendToServer(new ElevatorMovePacket(currentElevator.m_58899_(), floor.m_58899_()));
                            f_96541_.m_91152_(null);
                        }
                    }
            ));

            // The 4 px gap makes each row step 28 px, matching the centering math above.
            yOffset += buttonHeight + 4;
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xDD0A0A0A);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.m_280137_(this.f_96547_, "SELECT DESTINATION", this.f_96543_ / 2, 20, 0xFFFFFFFF);

        if (availableFloors.isEmpty()) {
            guiGraphics.m_280137_(this.f_96547_, "System Offline: No Floors Found", this.f_96543_ / 2, this.f_96544_ / 2, 0xFFFF4444);
        }
    }

    /**
     * Button whose look depends on whether it is the current floor and on that floor's accent
     * color.
     */
    private class SleekButton extends Button {
        private final boolean isCurrentFloor;
        private final int accentColor;

        public SleekButton(int x, int y, int width, int height, Component message, boolean isCurrentFloor, int accentColor, OnPress onPress) {
            super(x, y, width, height, message, onPress, f_252438_);
            this.isCurrentFloor = isCurrentFloor;
            this.accentColor = accentColor;
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = mouseX >= this.m_252754_() && mouseY >= this.m_252907_() &&
                    mouseX < this.m_252754_() + this.f_93618_ && mouseY < this.m_252907_() + this.f_93619_;

            int bgColor = hovered ? 0xFF333333 : 0xFF1E1E1E;
            // The current floor uses a fixed dark background that overrides the hover shade.
            if (isCurrentFloor) bgColor = 0xFF111111;

            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bgColor);
            // A 4 px stripe on the left shows the floor's color, or grey for the current floor.
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 4, this.m_252907_() + this.f_93619_, isCurrentFloor ? 0xFF555555 : this.accentColor);

            int textColor = isCurrentFloor ? 0xFF555555 : (hovered ? 0xFFFFFFFF : 0xFFAAAAAA);
            guiGraphics.m_280430_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + 12, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);

            if (isCurrentFloor) {
                // The label sits 50 px from the right edge, vertically centered like the name.
                guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, "Current", this.m_252754_() + this.f_93618_ - 50, this.m_252907_() + (this.f_93619_ - 8) / 2, 0xFF555555);
            }
        }
    }
}
