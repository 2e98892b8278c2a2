/*
 * Draws a 180 by 320 phone-shaped settings panel, centred in the screen area, with three tabs
 * (general, lock, audio) selected by currentTab. Button callbacks change static fields on
 * PhoneSettings and VoiceEngine, then call rebuildMenu, which regenerates the widgets from the
 * current tab and entry-mode flags. Each frame, m_88315_ reads the same state to draw labels,
 * previews and meters. Time, wallpaper and lock changes go to the server through saveSettings;
 * volumes and audio devices are not in that packet. Pattern entry is handled by the mouse press,
 * drag and release overrides, which fill tempPattern with dot indices 0 to 8.
 */
package net.jalsanex.corewithstuff.client;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.PhoneSettingsPacket;
import org.lwjgl.glfw.GLFW;

public class SettingsScreen extends Screen implements PhoneAppScreen {

    /**
     * Kept only so m_7933_ can hand it back when Escape is pressed outside the password field.
     */
    private final Screen parentScreen;
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Indexed by PhoneSettings.wallpaperTheme. Its length bounds the wrap-around of the arrow
     * buttons, and its order matches the preview colours in renderGeneralTab.
     */
    private final String[] wallpapers = {"Dark Blue", "Crimson", "Slime Green", "AMOLED Black", "Custom Image"};
    /**
     * Indexed by PhoneSettings.lockType: 0 none, 1 set by the Fingerprint button, 2 by a saved
     * password, 3 by a saved pattern.
     */
    private final String[] locks = {"None", "Fingerprint", "Password", "Pattern"};

    /**
     * Device name lists are fetched once in m_7856_. The selected indices below point into them,
     * and the arrow buttons keep those indices within bounds.
     */
    private List<String> audioInputs;
    private List<String> audioOutputs;
    private int selectedInputIndex = 0;
    private int selectedOutputIndex = 0;

    private EditBox passwordField;

    private int currentTab = 0; // 0: General, 1: Security, 2: Audio
    private boolean isSettingPassword = false; // Whether setting up the passcode screen is active
    private boolean isSettingPattern = false;
    /**
     * Dot indices in the order they were touched, from 0 (top left) to 8 (bottom right). No index
     * appears twice because the drag handler skips dots already present.
     */
    private List<Integer> tempPattern = new ArrayList<>();
    /**
     * True from a left press on a dot until the next left release; only during that span does
     * dragging extend tempPattern.
     */
    private boolean isDraggingPattern = false;

    public SettingsScreen(Screen parentScreen) {
        super(Component.m_237113_("Settings"));
        this.parentScreen = parentScreen;
    }

    /**
     * Sends the four persisted fields in one packet. The Audio tab never calls this, so its volume
     * and device choices are not sent.
     */
    private void saveSettings() {
        PacketHandler.INSTANCE.sendToServer(new PhoneSettingsPacket(
                PhoneSettings.useSystemTime,
                PhoneSettings.wallpaperTheme,
                PhoneSettings.lockType,
                PhoneSettings.savedPassword
        ));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        audioInputs = VoiceEngine.getAvailableInputs();
        audioOutputs = VoiceEngine.getAvailableOutputs();

        // indexOf gives -1 when the engine's current device is missing or the list is empty, and
        // Math.max turns that into 0, so the first entry is shown. VoiceEngine's own selection
        // changes only when an arrow is pressed.
        selectedInputIndex = Math.max(0, audioInputs.indexOf(VoiceEngine.selectedInputDevice));
        selectedOutputIndex = Math.max(0, audioOutputs.indexOf(VoiceEngine.selectedOutputDevice));

        // The same centring arithmetic recurs throughout the class. For example, a 480 by 360 area
        // gives px 150, py 20 and centerPhone 240.
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        // Password input field
        this.passwordField = new EditBox(this.f_96547_, centerPhone - 50, py + 195, 100, 16, Component.m_237113_("Password"));
        this.passwordField.m_94199_(16);
        this.passwordField.m_94194_(false);

        // Built last, because the Lock tab callbacks use the field and the Audio tab callbacks use
        // the lists.
        rebuildMenu();
    }

    private void rebuildMenu() {
        // Every callback goes through here, so the widgets are rebuilt from currentTab, the entry
        // flags and PhoneSettings rather than patched. passwordField is re-added each time with
        // its m_94194_ flag reset to false; the flag becomes true again only on the Lock tab while
        // isSettingPassword is set.
        this.m_169413_();
        this.m_142416_(this.passwordField);
        this.passwordField.m_94194_(false);

        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        // --- TAB SWITCHER ---
        this.m_142416_(Button.m_253074_(Component.m_237113_("Main"), b -> { currentTab = 0; rebuildMenu(); }).m_252987_(px + 8, py + 30, 48, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Lock"), b -> { currentTab = 1; rebuildMenu(); }).m_252987_(px + 62, py + 30, 48, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Audio"), b -> { currentTab = 2; rebuildMenu(); }).m_252987_(px + 116, py + 30, 48, 16).m_253136_());

        // --- TAB 0: GENERAL SETTINGS ---
        if (currentTab == 0) {
            // The label names the mode a click switches to: while useSystemTime is true, it reads
            // Use In-Game Time.
            this.m_142416_(Button.m_253074_(Component.m_237113_(PhoneSettings.useSystemTime ? "Use In-Game Time" : "Use System Time"), b -> {
                PhoneSettings.useSystemTime = !PhoneSettings.useSystemTime;
                saveSettings();
                rebuildMenu();
            }).m_252987_(centerPhone - 60, py + 75, 120, 16).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                // Wraps at both ends: from theme 0 the left arrow goes to 4 (wallpapers.length -
                // 1), and from 4 the right arrow returns to 0, so the index stays valid for
                // wallpapers.
                PhoneSettings.wallpaperTheme = (PhoneSettings.wallpaperTheme > 0) ? PhoneSettings.wallpaperTheme - 1 : wallpapers.length - 1;
                saveSettings();
                rebuildMenu();
            }).m_252987_(px + 15, py + 140, 20, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                PhoneSettings.wallpaperTheme = (PhoneSettings.wallpaperTheme < wallpapers.length - 1) ? PhoneSettings.wallpaperTheme + 1 : 0;
                saveSettings();
                rebuildMenu();
            }).m_252987_(px + 180 - 35, py + 140, 20, 20).m_253136_());
        }

        // --- TAB 1: SECURITY & LOCK ---
        if (currentTab == 1) {
            // Ties the field's flag to password-entry mode. On other tabs it keeps the false set
            // at the top of the rebuild.
            this.passwordField.m_94194_(isSettingPassword);

            if (isSettingPassword) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> {
                    // Empty input is ignored and the screen stays in password-entry mode. A
                    // non-empty entry becomes lock type 2 with the typed text as savedPassword.
                    if (!this.passwordField.m_94155_().isEmpty()) {
                        PhoneSettings.lockType = 2;
                        PhoneSettings.savedPassword = this.passwordField.m_94155_();
                        saveSettings();
                        isSettingPassword = false;
                        rebuildMenu();
                    }
                }).m_252987_(centerPhone - 52, py + 220, 50, 16).m_253136_());

                this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> {
                    isSettingPassword = false;
                    // Cancel clears the typed text so a later attempt starts blank, whereas Save
                    // leaves the text in the field.
                    passwordField.m_94144_("");
                    rebuildMenu();
                }).m_252987_(centerPhone + 2, py + 220, 50, 16).m_253136_());

            } else if (isSettingPattern) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> {
                    // With fewer than four dots, Save does nothing. The dots are joined as digits
                    // with no separator, so [0, 1, 2, 5] is saved as 0125 with lock type 3.
                    if (tempPattern.size() >= 4) {
                        PhoneSettings.lockType = 3;
                        StringBuilder sb = new StringBuilder();
                        for (int dot : tempPattern) sb.append(dot);
                        PhoneSettings.savedPassword = sb.toString();
                        saveSettings();
                        isSettingPattern = false;
                        tempPattern.clear();
                        rebuildMenu();
                    }
                }).m_252987_(centerPhone - 52, py + 238, 50, 16).m_253136_());

                this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> {
                    isSettingPattern = false;
                    tempPattern.clear();
                    rebuildMenu();
                }).m_252987_(centerPhone + 2, py + 238, 50, 16).m_253136_());

            } else {
                // While any lock is set, only removal is offered, so a new type can be picked only
                // after lockType is back at 0. Removing the lock and choosing Fingerprint both
                // blank savedPassword.
                if (PhoneSettings.lockType > 0) {
                    this.m_142416_(Button.m_253074_(Component.m_237113_("Remove Lock"), b -> {
                        PhoneSettings.lockType = 0;
                        PhoneSettings.savedPassword = "";
                        saveSettings();
                        rebuildMenu();
                    }).m_252987_(centerPhone - 50, py + 225, 100, 20).m_253136_());
                } else {
                    this.m_142416_(Button.m_253074_(Component.m_237113_("Fingerprint"), b -> {
                        PhoneSettings.lockType = 1;
                        PhoneSettings.savedPassword = "";
                        saveSettings();
                        rebuildMenu();
                    }).m_252987_(centerPhone - 50, py + 120, 100, 20).m_253136_());

                    // Password and Pattern only switch into entry mode; nothing is saved until
                    // that mode's Save succeeds.
                    this.m_142416_(Button.m_253074_(Component.m_237113_("Password"), b -> {
                        isSettingPassword = true;
                        rebuildMenu();
                    }).m_252987_(centerPhone - 50, py + 145, 100, 20).m_253136_());

                    this.m_142416_(Button.m_253074_(Component.m_237113_("Pattern"), b -> {
                        isSettingPattern = true;
                        rebuildMenu();
                    }).m_252987_(centerPhone - 50, py + 170, 100, 20).m_253136_());
                }
            }
        }

        // --- TAB 2: VOICE CHAT ---
        if (currentTab == 2) {
            // Volumes step by 0.1 within 0.0 to 2.0 and are shown as whole percentages, so 1.0
            // plus one press is drawn as 110%. These presses do not call saveSettings.
            this.m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> { PhoneSettings.micVolume = Math.max(0.0f, PhoneSettings.micVolume - 0.1f); rebuildMenu(); }).m_252987_(px + 15, py + 65, 20, 20).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> { PhoneSettings.micVolume = Math.min(2.0f, PhoneSettings.micVolume + 0.1f); rebuildMenu(); }).m_252987_(px + 180 - 35, py + 65, 20, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> { PhoneSettings.speakerVolume = Math.max(0.0f, PhoneSettings.speakerVolume - 0.1f); rebuildMenu(); }).m_252987_(px + 15, py + 105, 20, 20).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> { PhoneSettings.speakerVolume = Math.min(2.0f, PhoneSettings.speakerVolume + 0.1f); rebuildMenu(); }).m_252987_(px + 180 - 35, py + 105, 20, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                // On the first device, the left arrow wraps to the last one, so with three inputs
                // index 0 goes to 2. Math.max keeps the index at 0 when the list is empty, and the
                // engine's device is assigned only when there is one to pick.
                selectedInputIndex = (selectedInputIndex > 0) ? selectedInputIndex - 1 : Math.max(0, audioInputs.size() - 1);
                if (!audioInputs.isEmpty()) VoiceEngine.selectedInputDevice = audioInputs.get(selectedInputIndex);
                rebuildMenu();
            }).m_252987_(px + 15, py + 160, 20, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                // From the last device, the right arrow wraps to 0. With an empty list the test 0
                // < -1 fails, so the index stays 0.
                selectedInputIndex = (selectedInputIndex < audioInputs.size() - 1) ? selectedInputIndex + 1 : 0;
                if (!audioInputs.isEmpty()) VoiceEngine.selectedInputDevice = audioInputs.get(selectedInputIndex);
                rebuildMenu();
            }).m_252987_(px + 180 - 35, py + 160, 20, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
                selectedOutputIndex = (selectedOutputIndex > 0) ? selectedOutputIndex - 1 : Math.max(0, audioOutputs.size() - 1);
                if (!audioOutputs.isEmpty()) VoiceEngine.selectedOutputDevice = audioOutputs.get(selectedOutputIndex);
                rebuildMenu();
            }).m_252987_(px + 15, py + 200, 20, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
                selectedOutputIndex = (selectedOutputIndex < audioOutputs.size() - 1) ? selectedOutputIndex + 1 : 0;
                if (!audioOutputs.isEmpty()) VoiceEngine.selectedOutputDevice = audioOutputs.get(selectedOutputIndex);
                rebuildMenu();
            }).m_252987_(px + 180 - 35, py + 200, 20, 20).m_253136_());

            // The label is read only when the menu is rebuilt, which is why the toggle callback
            // rebuilds after changing test mode.
            String micTestText = VoiceEngine.isTestModeActive ? "Mic Test: ON" : "Mic Test: OFF";
            this.m_142416_(Button.m_253074_(Component.m_237113_(micTestText), b -> {
                VoiceEngine.toggleTestMode();
                rebuildMenu();
            }).m_252987_(px + 15, py + 230, 80, 16).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("Beep"), b -> {
                // Beep changes no displayed state, so it skips the rebuild.
                VoiceEngine.playTestSound();
            }).m_252987_(px + 180 - 55, py + 230, 40, 16).m_253136_());
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order: backdrop, body fill, wallpaper, header bar and title, tab underline, tab
        // content, and finally the superclass call.
        this.m_280273_(graphics);
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        graphics.m_280509_(px, py, px + 180, py + 320, 0xFF111111);
        PhoneMainScreen.renderWallpaper(graphics, px, py);

        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 24, 0xAA000000);
        graphics.m_280137_(this.f_96547_, "SETTINGS", centerPhone, py + 10, 0xFFFFFF);

        // Picks the x of the active tab button. The 48-wide, 2-high bar then starts at py + 46,
        // where the 16-high buttons from py + 30 end.
        int tabX = (currentTab == 0) ? px + 8 : (currentTab == 1) ? px + 62 : px + 116;
        graphics.m_280509_(tabX, py + 46, tabX + 48, py + 48, 0xFF55FF55);

        // A currentTab value other than 0, 1 or 2 draws no tab content.
        if (currentTab == 0) {
            renderGeneralTab(graphics, px, py, centerPhone);
        } else if (currentTab == 1) {
            renderSecurityTab(graphics, px, py, centerPhone);
        } else if (currentTab == 2) {
            renderVoiceTab(graphics, px, py, centerPhone);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderVolumeBars(GuiGraphics graphics, int x, int y, float level) {
        int numBars = 10;
        int barWidth = 5;
        int barSpacing = 2;
        // The level is scaled so that 1.0 lights all ten bars, and the cast truncates: 0.35 lights
        // 3 bars, and levels above 1.0 still light only ten. Lit bars at index 8 and 9 are red, so
        // red appears only from a level of 0.9 upward.
        int activeBars = (int) (level * numBars);

        for (int i = 0; i < numBars; i++) {
            // Each bar takes 7 pixels (5 wide plus a 2-pixel gap), so ten bars span 68 pixels.
            // Callers start them at centerPhone - 34 to centre them.
            int bx = x + (i * (barWidth + barSpacing));
            int color;
            if (i < activeBars) {
                color = (i >= 8) ? 0xFFFF5555 : 0xFF55FF55;
            } else {
                color = 0xFF555555;
            }
            graphics.m_280509_(bx, y, bx + barWidth, y + 4, color);
        }
    }

    private void renderScrollingString(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        int textWidth = this.f_96547_.m_92895_(text);
        // Text that fits is centred in the box; wider text scrolls.
        if (textWidth <= maxWidth) {
            graphics.m_280137_(this.f_96547_, text, x + (maxWidth / 2), y, color);
        } else {
            long time = Util.m_137550_();
            // offset grows by one pixel per 30 units of the Util.m_137550_ value and wraps to 0
            // after textWidth + 20 steps. The text then restarts at the box's right edge; a
            // 100-wide name cycles offset through 0 to 119.
            int offset = (int) ((time / 30) % (textWidth + 20));
            // The calls around the draw receive the box rectangle: maxWidth wide, from y - 2 to y
            // + 12.
            graphics.m_280588_(x, y - 2, x + maxWidth, y + 12);
            graphics.m_280056_(this.f_96547_, text, x + maxWidth - offset, y, color, false);
            graphics.m_280618_();
        }
    }

    private void renderVoiceTab(GuiGraphics graphics, int px, int py, int centerPhone) {
        // This layout must match the Audio tab buttons in rebuildMenu: volume rows at py + 65 and
        // py + 105, device arrows at py + 160 and py + 200.
        graphics.m_280509_(px + 10, py + 55, px + 180 - 10, py + 145, 0xBB111111);
        graphics.m_280056_(this.f_96547_, "Microphone Vol", px + 15, py + 55, 0xAAAAAA, false);
        // Shows the stored gain setting, while the bars below show the live level from
        // VoiceEngine.
        graphics.m_280137_(this.f_96547_, (int)(PhoneSettings.micVolume * 100) + "%", centerPhone, py + 71, 0xFFFFFF);
        float micLevel = VoiceEngine.getMicLevel();
        renderVolumeBars(graphics, centerPhone - 34, py + 88, micLevel);

        graphics.m_280056_(this.f_96547_, "Caller Vol", px + 15, py + 95, 0xAAAAAA, false);
        graphics.m_280137_(this.f_96547_, (int)(PhoneSettings.speakerVolume * 100) + "%", centerPhone, py + 111, 0xFFFFFF);
        float speakerLevel = VoiceEngine.getSpeakerLevel();
        renderVolumeBars(graphics, centerPhone - 34, py + 128, speakerLevel);

        graphics.m_280509_(px + 10, py + 150, px + 180 - 10, py + 250, 0xBB111111);
        graphics.m_280056_(this.f_96547_, "Input Device", px + 15, py + 152, 0xAAAAAA, false);
        // When the list is not empty, the index is within it, because of the clamping in m_7856_
        // and the wrapping arrows.
        String inStr = audioInputs.isEmpty() ? "None" : audioInputs.get(selectedInputIndex);
        renderScrollingString(graphics, inStr, centerPhone - 32, py + 166, 64, 0xFFFFFF);

        graphics.m_280056_(this.f_96547_, "Output Device", px + 15, py + 192, 0xAAAAAA, false);
        String outStr = audioOutputs.isEmpty() ? "None" : audioOutputs.get(selectedOutputIndex);
        renderScrollingString(graphics, outStr, centerPhone - 32, py + 206, 64, 0xFFFFFF);
    }

    private void renderGeneralTab(GuiGraphics graphics, int px, int py, int centerPhone) {
        graphics.m_280509_(px + 10, py + 55, px + 180 - 10, py + 95, 0xBB111111);
        // useSystemTime picks the clock: the local wall clock formatted as HH:mm, or world time
        // from getInGameTime.
        String displayTime = PhoneSettings.useSystemTime ? LocalTime.now().format(TIME_FORMATTER) : getInGameTime();
        graphics.m_280137_(this.f_96547_, "Format: " + displayTime, centerPhone, py + 62, 0xAAAAAA);

        graphics.m_280509_(px + 10, py + 105, px + 180 - 10, py + 170, 0xBB111111);
        graphics.m_280056_(this.f_96547_, "Personalization", px + 15, py + 110, 0xAAAAAA, false);
        // Preview colour by theme index; 0 and any unlisted value fall through to the default
        // colour.
        int previewColor = switch (PhoneSettings.wallpaperTheme) {
            case 1 -> 0xFF800000; case 2 -> 0xFF1B5E20; case 3 -> 0xFF000000;
            case 4 -> 0xFFAAAAAA; default -> 0xFF1E293B;
        };
        // A white square, one pixel larger on each side, frames the 30 by 30 preview.
        graphics.m_280509_(centerPhone - 16, py + 124, centerPhone + 16, py + 156, 0xFFFFFFFF);
        graphics.m_280509_(centerPhone - 15, py + 125, centerPhone + 15, py + 155, previewColor);
        graphics.m_280137_(this.f_96547_, wallpapers[PhoneSettings.wallpaperTheme], centerPhone, py + 160, 0xFFFFFF);
    }

    private void renderSecurityTab(GuiGraphics graphics, int px, int py, int centerPhone) {
        graphics.m_280509_(px + 10, py + 55, px + 180 - 10, py + 265, 0xBB111111);
        graphics.m_280137_(this.f_96547_, "Device Security", centerPhone, py + 65, 0xFFFFFF);
        graphics.m_280509_(px + 20, py + 78, px + 180 - 20, py + 79, 0x55FFFFFF);

        // The status line is hidden while either entry mode is active, leaving room for the field
        // or the grid.
        if (!isSettingPassword && !isSettingPattern) {
            if (PhoneSettings.lockType > 0) {
                graphics.m_280137_(this.f_96547_, "Active Lock: " + locks[PhoneSettings.lockType], centerPhone, py + 95, 0x55FF55);
            } else {
                graphics.m_280137_(this.f_96547_, "Choose Lock Type:", centerPhone, py + 95, 0xAAAAAA);
            }
        }

        if (isSettingPattern) {
            graphics.m_280137_(this.f_96547_, "Draw new pattern", centerPhone, py + 150, 0xAAAAAA);
            int gridCy = py + 200;
            // Dots form a 3 by 3 grid, 20 pixels apart, centred on (centerPhone, py + 200). Index
            // i sits at column i % 3 and row i / 3, so dot 5 is at (centerPhone + 20, py + 200).
            // getHoveredDot uses the same geometry.
            for (int i = 0; i < 9; i++) {
                int col = i % 3, row = i / 3;
                int dotX = centerPhone + (col - 1) * 20, dotY = gridCy + (row - 1) * 20;
                int color = tempPattern.contains(i) ? 0xFF55FF55 : 0xFF888888;
                graphics.m_280509_(dotX - 3, dotY - 3, dotX + 3, dotY + 3, color);
            }
        }
    }

    /**
     * Hit-tests the grid with a box reaching 6 pixels each way from a dot's centre, wider than the
     * 3 drawn. Returns -1 off the grid or outside the Lock tab. The boxes are 20 apart, so at most
     * one can match.
     */
    private int getHoveredDot(double mouseX, double mouseY, int px, int py) {
        if (currentTab != 1) return -1;
        int centerPhone = px + 90;
        int gridCy = py + 200;
        for (int i = 0; i < 9; i++) {
            int col = i % 3, row = i / 3;
            int dotX = centerPhone + (col - 1) * 20, dotY = gridCy + (row - 1) * 20;
            if (mouseX >= dotX - 6 && mouseX <= dotX + 6 && mouseY >= dotY - 6 && mouseY <= dotY + 6) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only a left press on a dot starts a pattern, and it discards earlier dots so each drag
        // records a fresh sequence. Presses elsewhere pass to the superclass, which is how Save
        // and Cancel still respond.
        if (isSettingPattern && currentTab == 1 && button == 0) {
            int px = (this.f_96543_ - 180) / 2;
            int py = (this.f_96544_ - 320) / 2;
            int dot = getHoveredDot(mouseX, mouseY, px, py);
            if (dot != -1) {
                tempPattern.clear();
                tempPattern.add(dot);
                isDraggingPattern = true;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingPattern && currentTab == 1) {
            int px = (this.f_96543_ - 180) / 2;
            int py = (this.f_96544_ - 320) / 2;
            int dot = getHoveredDot(mouseX, mouseY, px, py);
            // Revisiting a dot adds nothing, so each dot appears at most once. The event is
            // consumed throughout a drag, even off the grid.
            if (dot != -1 && !tempPattern.contains(dot)) {
                tempPattern.add(dot);
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Release only ends the drag; the recorded dots stay so Save can check the four-dot
        // minimum.
        if (isDraggingPattern && button == 0) {
            isDraggingPattern = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    private String getInGameTime() {
        // When f_91073_ is null, a fixed 00:00 is shown.
        if (this.f_96541_.f_91073_ == null) return "00:00";
        long time = this.f_96541_.f_91073_.m_46468_();
        // Treats 1000 units as an hour, with 0 mapped to 06:00. For example, 13500 gives hours (13
        // + 6) % 24 = 19 and minutes 500 * 60 / 1000 = 30, so 19:30, while 18000 gives 00:00;
        // whole days vanish in the modulo.
        long hours = (time / 1000 + 6) % 24;
        long minutes = (time % 1000) * 60 / 1000;
        return String.format("%02d:%02d", hours, minutes);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While both checks on the password field are true, Escape only passes false to its
        // m_93692_ instead of leaving the screen, and other keys go to the superclass handler.
        if (passwordField.m_94213_() && passwordField.m_93696_()) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                passwordField.m_93692_(false); return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        // Otherwise, Escape hands parentScreen to f_96541_.m_91152_ and the key is consumed.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { this.f_96541_.m_91152_(parentScreen); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Stops any mic test started with the Audio tab toggle, after the superclass step.
        VoiceEngine.stopTestMode();
    }
}
