/*
 * A phone lock screen that opens PhoneMainScreen only after an unlock in the mode set by
 * PhoneSettings.lockType. Mode 1 is a scanner that compares the local player's m_20149_ string
 * with PhoneSettings.ownerUUID. Mode 2 is a password, and mode 3 is a 3x3 pattern, and both are
 * checked against PhoneSettings.savedPassword. Every layout position is recomputed from the screen
 * size as a 180x320 phone centred on screen, and the render and mouse handlers must agree on those
 * numbers. A failed attempt sets accessDenied, which render shows in red, until the tick handler
 * clears it.
 */
package net.jalsanex.corewithstuff.client;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class LockScreen extends Screen implements PhoneAppScreen {
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Set on any failed attempt and read by render for the red colours and error text. It is
     * cleared by the tick handler after the timer passes 40, or by pressing a pattern dot.
     */
    private boolean accessDenied = false;
    private int denyTimer = 0;

    /**
     * Only created at init in mode 2. tryUnlockPassword uses it, and that method is reached only
     * from the mode-2 button and the mode-2 Enter-key branch.
     */
    private EditBox passwordField;
    /**
     * Dot indices 0-8 in the order visited, with no repeats because the drag handler skips dots
     * already present.
     */
    private List<Integer> tempPattern = new ArrayList<>();
    /**
     * True from a left press on a dot until the left button is released.
     */
    private boolean isDraggingPattern = false;

    public LockScreen() {
        super(Component.m_237113_("Lock Screen"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // For example, a width of 480 gives px = 150 and centerPhone = 240.
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        // lockType is read here only at init, so a mode changed later gets no password widgets
        // until the screen is initialised again.
        if (PhoneSettings.lockType == 2) {
            this.passwordField = new EditBox(this.f_96547_, centerPhone - 50, py + 160, 100, 16, Component.m_237113_("Password"));
            this.passwordField.m_94199_(16);
            this.passwordField.m_93692_(true);
            this.m_142416_(this.passwordField);

            this.m_142416_(Button.m_253074_(Component.m_237113_("Unlock"), b -> {
                tryUnlockPassword();
            }).m_252987_(centerPhone - 30, py + 185, 60, 20).m_253136_());
        }
    }

    private void tryUnlockPassword() {
        // An exact, case-sensitive match. On failure, the field is set to an empty string so the
        // next try starts blank.
        if (this.passwordField.m_94155_().equals(PhoneSettings.savedPassword)) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.0F));
            this.f_96541_.m_91152_(new PhoneMainScreen());
        } else {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
            this.accessDenied = true;
            this.passwordField.m_94144_("");
        }
    }

    private void tryUnlockPattern() {
        // The pattern becomes a digit string. For example, the top row left to right, then the
        // centre, is [0, 1, 2, 4], which gives "0124". Each index is a single digit, so the string
        // is unambiguous.
        StringBuilder sb = new StringBuilder();
        for (int dot : tempPattern) {
            sb.append(dot);
        }
        if (sb.toString().equals(PhoneSettings.savedPassword)) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.0F));
            this.f_96541_.m_91152_(new PhoneMainScreen());
        } else {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
            // Unlike password mode, the wrong pattern stays on screen in red until the tick
            // handler clears it.
            this.accessDenied = true;
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(guiGraphics);
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        guiGraphics.m_280509_(px, py, px + 180, py + 320, 0xFF111111);
        PhoneMainScreen.renderWallpaper(guiGraphics, px, py);

        String displayTime = PhoneSettings.useSystemTime ? LocalTime.now().format(TIME_FORMATTER) : getInGameTime();

        // Translating to (centerPhone, py + 40) before scaling by 3 keeps the enlarged text
        // centred on the phone. The pop restores the transform for everything drawn after it.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(centerPhone, py + 40, 0);
        guiGraphics.m_280168_().m_85841_(3F, 3F, 1F);
        guiGraphics.m_280137_(this.f_96547_, displayTime, 0, 0, 0xFFFFFF);
        guiGraphics.m_280168_().m_85849_();

        if (PhoneSettings.lockType == 1) {
            int scannerY = py + 220;
            // This is a 40x40 box around (centerPhone, py + 220), and it matches the bounds in the
            // click handler.
            boolean hovering = mouseX >= centerPhone - 20 && mouseX <= centerPhone + 20 && mouseY >= scannerY - 20 && mouseY <= scannerY + 20;

            int scannerColor = hovering ? 0x8855FF55 : 0x88FFFFFF;
            // The denied colour overrides the hover colour.
            if(this.accessDenied) scannerColor = 0x88FF5555;

            guiGraphics.m_280509_(centerPhone - 20, scannerY - 20, centerPhone + 20, scannerY + 20, scannerColor);
            guiGraphics.m_280137_(this.f_96547_, "[ SCAN ]", centerPhone, scannerY - 4, 0xFFFFFF);

            if (this.accessDenied) {
                guiGraphics.m_280137_(this.f_96547_, "Access Denied", centerPhone, scannerY + 25, 0xFF5555);
            } else {
                guiGraphics.m_280137_(this.f_96547_, "Tap to Unlock", centerPhone, scannerY + 25, 0xAAAAAA);
            }

        } else if (PhoneSettings.lockType == 2) {
            guiGraphics.m_280137_(this.f_96547_, "Enter Password", centerPhone, py + 140, 0xFFFFFF);
            if (this.accessDenied) {
                guiGraphics.m_280137_(this.f_96547_, "Incorrect Password!", centerPhone, py + 215, 0xFF5555);
            }
        } else if (PhoneSettings.lockType == 3) {
            guiGraphics.m_280137_(this.f_96547_, "Draw Pattern", centerPhone, py + 140, 0xFFFFFF);

            // Index i maps to column i % 3 and row i / 3, spaced 25 apart around the centre. For
            // example, i = 5 is column 2, row 1, which gives dotX = centerPhone + 25 and dotY =
            // gridCy. Dots are drawn 8x8, but hit boxes are 16x16.
            int gridCy = py + 190;
            for(int i = 0; i < 9; i++) {
                int col = i % 3;
                int row = i / 3;
                int dotX = centerPhone + (col - 1) * 25;
                int dotY = gridCy + (row - 1) * 25;

                int color = 0xFF888888;
                if(tempPattern.contains(i)) {
                    color = accessDenied ? 0xFFFF5555 : 0xFF55FF55;
                }
                guiGraphics.m_280509_(dotX - 4, dotY - 4, dotX + 4, dotY + 4, color);
            }
            if (this.accessDenied) {
                guiGraphics.m_280137_(this.f_96547_, "Incorrect Pattern!", centerPhone, py + 235, 0xFF5555);
            }
        }

        // Widgets are drawn after the phone, so the password field and button appear above the
        // wallpaper.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Returns the index whose ±8 box contains the pointer, or -1. The boxes are 16 wide on a 25
     * spacing, so they never overlap and at most one matches.
     */
    private int getHoveredDot(double mouseX, double mouseY, int px, int py) {
        int centerPhone = px + 90;
        int gridCy = py + 190;
        for(int i = 0; i < 9; i++) {
            int col = i % 3;
            int row = i / 3;
            int dotX = centerPhone + (col - 1) * 25;
            int dotY = gridCy + (row - 1) * 25;
            if(mouseX >= dotX - 8 && mouseX <= dotX + 8 && mouseY >= dotY - 8 && mouseY <= dotY + 8) return i;
        }
        return -1;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (this.accessDenied) {
            this.denyTimer++;
            // The flag is cleared on the tick that takes the timer to 41. In mode 3, the pattern
            // is emptied so the grid turns grey again.
            if (this.denyTimer > 40) {
                this.accessDenied = false;
                this.denyTimer = 0;
                if(PhoneSettings.lockType == 3) tempPattern.clear();
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        if (PhoneSettings.lockType == 1) {
            int scannerY = py + 220;
            if (mouseX >= centerPhone - 20 && mouseX <= centerPhone + 20 && mouseY >= scannerY - 20 && mouseY <= scannerY + 20) {
                String playerUUID = this.f_96541_.f_91074_.m_20149_();
                if (playerUUID.equals(PhoneSettings.ownerUUID)) {
                    this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.0F));
                    this.f_96541_.m_91152_(new PhoneMainScreen());
                } else {
                    this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
                    this.accessDenied = true;
                }
                // The click is consumed only inside the scanner box; other clicks go to the
                // superclass.
                return true;
            }
        } else if (PhoneSettings.lockType == 3 && button == 0) {
            int dot = getHoveredDot(mouseX, mouseY, px, py);
            if(dot != -1) {
                // Pressing a dot always starts a fresh pattern and cancels any pending denial
                // display.
                tempPattern.clear();
                tempPattern.add(dot);
                isDraggingPattern = true;
                accessDenied = false;
                denyTimer = 0;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, every drag event is consumed, even when it is off the dots. The button
        // is not checked here.
        if (PhoneSettings.lockType == 3 && isDraggingPattern) {
            int px = (this.f_96543_ - 180) / 2;
            int py = (this.f_96544_ - 320) / 2;
            int dot = getHoveredDot(mouseX, mouseY, px, py);

            if(dot != -1 && !tempPattern.contains(dot)) {
                tempPattern.add(dot);
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // A release ends the drag and submits the pattern, so a single tapped dot submits one
        // digit.
        if (PhoneSettings.lockType == 3 && isDraggingPattern && button == 0) {
            isDraggingPattern = false;
            tryUnlockPattern();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // In mode 2, key codes 257 and 335 submit the password.
        if (PhoneSettings.lockType == 2 && (keyCode == 257 || keyCode == 335)) {
            tryUnlockPassword();
            return true;
        }
        // Key 256 is handled in every mode before the superclass sees it. It passes null to the
        // same call used to open PhoneMainScreen.
        if (keyCode == 256) {
            this.f_96541_.m_91152_(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private String getInGameTime() {
        // With no level loaded, the clock shows a fixed "00:00".
        if (this.f_96541_.f_91073_ == null) return "00:00";
        long time = this.f_96541_.f_91073_.m_46468_();
        // 1000 units count as one hour, shifted by 6 and wrapped at 24. For example, 18500 gives
        // (18 + 6) % 24 = 0 hours and 500 * 60 / 1000 = 30 minutes, which is "00:30".
        long hours = ((time / 1000L) + 6) % 24;
        long minutes = (time % 1000L) * 60L / 1000L;
        return String.format("%02d:%02d", hours, minutes);
    }

    @Override public boolean m_7043_() { return false; }
}
